package net.lannevio.copymaster.presenter

/** The presenter of a screen that has no data of its own to load. */
class NullPresenter : BasePresenter<Any>()
