/*
 * Tracks one operation's outcome: a status tag plus an optional Response carrying its payload and
 * details. Each transition method sets the status, replaces the response when it takes one, and
 * returns the same instance, so a call can follow construction directly. The data property reads
 * through response rather than storing its own copy.
 */
package com.drarifen.universal.dev2018.liveData

class StateData<T> {

    private var loadedData: T? = null

    var response: Response<T>? = null
        private set
    /**
     * Null whenever response is null or carries no data, such as after loading() on a fresh
     * instance.
     */
    val data: T?
        get() = response?.data

    /**
     * A new instance reports CREATED before any transition method is called.
     */
    var status = DataStatus.CREATED
        private set

    fun error(response: Response<T>): StateData<T> {
        this.response = response
        this.status = DataStatus.ERROR
        return this
    }

    /**
     * Leaves response untouched, so earlier data stays readable while loading.
     */
    fun loading(): StateData<T> {
        status = DataStatus.LOADING
        return this
    }

    /**
     * Called with no argument, this clears response, so data also becomes null.
     */
    fun created(response: Response<T> ?= null): StateData<T> {
        this.response = response
        status = DataStatus.CREATED
        return this
    }

    fun updated(response: Response<T> ?= null): StateData<T> {
        this.response = response
        status = DataStatus.UPDATED
        return this
    }

    fun deleted(response: Response<T> ?= null): StateData<T> {
        this.response = response
        status = DataStatus.DELETED
        return this
    }

    /**
     * Assigns response to itself, keeping whatever response was set before.
     */
    fun deleting(): StateData<T> {
        response = this.response
        status = DataStatus.DELETING
        return this
    }

    fun creating(): StateData<T> {
        response = this.response
        status = DataStatus.CREATING
        return this
    }

    fun updating(): StateData<T> {
        response = this.response
        status = DataStatus.UPDATING
        return this
    }

    /**
     * Also copies the payload into loadedData, which later transitions leave alone.
     */
    fun success(response: Response<T> ?= null): StateData<T> {
        status = DataStatus.SUCCESS
        this.response = response
        this.loadedData = response?.data
        return this
    }

    enum class DataStatus {
        CREATING,
        CREATED,
        SUCCESS,
        ERROR,
        LOADING,
        UPDATED,
        UPDATING,
        DELETED,
        DELETING
    }

    class Response<T> {
        var title: String = ""
        var message: String = ""
        /**
         * Stays -1 unless a constructor or setStatusCode sets it.
         */
        var statusCode: Int = -1
        var data: T? = null
        var throwable: Throwable? = null

        constructor(title: String, message: String, data: T?) {
            this.title = title
            this.message = message
            this.data = data
        }

        constructor(data: T?) : this("", "", data)

        /**
         * The cast gives null the type T?, so delegation resolves to the (title, message, data)
         * constructor with data null.
         */
        constructor(title: String, message: String, throwable: Throwable) : this(title, message, null as T?) {
            this.throwable = throwable
        }

        constructor(title: String, message: String, code: Int) : this(title, message, null as T?) {
            setStatusCode(code)
        }

        /**
         * Returns this so setters chain, e.g. Response(data).setStatusCode(200).
         */
        fun setStatusCode(code: Int): Response<T> {
            statusCode = code
            return this
        }

        fun setData(it: T?): Response<T> {
            this.data = it
            return this
        }

        fun setThrowable(it: Throwable?): Response<T> {
            this.throwable = it
            return this
        }


    }

}
