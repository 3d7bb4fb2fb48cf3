package net.lannevio.copymaster.helpers

/** Callback of a request: [onStart] before it goes out, then [onSuccess] or [onFailure]. */
abstract class ResponseCallback<T> {
    open fun onStart() {}

    abstract fun onSuccess(response: T)

    open fun onFailure(message: String) {}

    /** After [onSuccess] or [onFailure], for callers that wait on the request (the review pages). */
    open fun onFinish() {}
}
