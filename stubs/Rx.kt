// Stand-in for the SDK's reactive streams: a relay that hands each value to its subscribers.
package ir.dorravo.utils.common.rx

class Relay<T> {
    internal val subscribers = mutableListOf<(T) -> Unit>()

    fun accept(value: T) = subscribers.forEach { it(value) }
}

fun <T> Relay<T>.justDo(onNext: (T) -> Unit) {
    subscribers += onNext
}
