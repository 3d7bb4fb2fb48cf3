package net.lannevio.copymaster.basic

/**
 * @Description: ViewMarker.
 */
interface ViewMarker  {
}
