package app.util

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.flowOn

/** Each value of this LiveData, observed on the main thread for as long as the flow is collected. */
fun <T> LiveData<T>.toFlow(): Flow<T> = callbackFlow {
    val observer = Observer<T> { trySend(it) }
    observeForever(observer)
    awaitClose { removeObserver(observer) }
}.flowOn(Dispatchers.Main)
