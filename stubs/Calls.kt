// Stand-in for the SDK's call helpers: hands a successful answer on, and throws a failure.
package calls

fun <T> Result<T>.handleResult(onSuccess: (T) -> Unit) = onSuccess(getOrThrow())
