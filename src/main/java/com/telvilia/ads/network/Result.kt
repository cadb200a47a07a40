package com.telvilia.ads.network

/**
 * The outcome of a request: the data, a failure the library reports by message, or the exception
 * of a failed network call.
 */
sealed class Result<out T> {
    /**
     * Sealed, so a when over these three cases needs no else branch.
     */
    data class Success<out T>(val data: T) : Result<T>()
    data class GeneralError(val message: String) : Result<Nothing>()
    data class NetworkError(val exception: Exception) : Result<Nothing>()
}
