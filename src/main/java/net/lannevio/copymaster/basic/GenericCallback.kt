/*
 * onResult carries a value of type V, and onComplete signals completion.
 */
package net.lannevio.copymaster.basic

/**
 * @Description: 范型回调.
 */
interface GenericCallback<V> {
    fun onResult(result: V)

    fun onComplete()
}
