package com.telvilia.ads.tools

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.Parcel

import com.telvilia.ads.ContextUtils
import com.telvilia.ads.spfs.device.DeviceConfig

/**
 * Looks up the advertising id from the Play services advertising-id service and stores it in
 * DeviceConfig.adId. The lookup runs off the caller's thread; when the service is missing or the
 * call fails, adId keeps its value.
 */
object AdIdUtil {
    private const val ACTION = "com.google.android.gms.ads.identifier.service.START"
    private const val PACKAGE = "com.google.android.gms"
    private const val DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService"

    /**
     * Binds to the advertising-id service. The id arrives later in onServiceConnected, and this
     * call returns at once.
     */
    fun determineAdvertisingInfo() {
        val context = ContextUtils.context
        val connection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                // transact blocks until the service answers, so the read runs on a new thread
                // instead of the thread that delivers onServiceConnected.
                Thread {
                    try {
                        // A null binder or a null id leaves DeviceConfig.adId as it was.
                        service?.let { readId(it) }?.let { DeviceConfig.adId = it }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        try {
                            // Unbinds after the single read, whether it worked or not. Errors are
                            // dropped because the connection may already be gone.
                            context.unbindService(this)
                        } catch (e: Exception) {
                        }
                    }
                }.start()
            }

            override fun onServiceDisconnected(name: ComponentName?) {}
        }
        try {
            val intent = Intent(ACTION).setPackage(PACKAGE)
            // Even when bindService returns false, the connection is unbound so the context does
            // not keep holding it.
            if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                context.unbindService(connection)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** Transaction 1 of the service returns the id as a string. */
    private fun readId(binder: IBinder): String? {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        try {
            // The token has to match DESCRIPTOR, or the service rejects the call.
            data.writeInterfaceToken(DESCRIPTOR)
            binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0)
            // A failure on the service side is rethrown here, before any string is read.
            reply.readException()
            return reply.readString()
        } finally {
            // Both parcels are recycled even when transact or readException throws.
            reply.recycle()
            data.recycle()
        }
    }
}
