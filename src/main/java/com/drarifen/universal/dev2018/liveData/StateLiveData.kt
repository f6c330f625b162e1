/*
 * Wraps MutableLiveData so each post sends a fresh StateData in a single state, rather than
 * changing a shared one.
 */
package com.drarifen.universal.dev2018.liveData

import androidx.lifecycle.MutableLiveData

class StateLiveData<T>: MutableLiveData<StateData<T>>() {

    fun postLoading() {
        postValue(StateData<T>().loading())
    }

    fun postError(response: StateData.Response<T>) {
        postValue(StateData<T>().error(response))
    }

    fun postSuccess(response: StateData.Response<T>) {
        postValue(StateData<T>().success(response))
    }

}
