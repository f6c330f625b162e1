/*
 * Supplies a Picasso instance for loading images. On API 21 and above it returns the library's
 * shared Picasso.get(). Below that it builds its own Picasso whose downloader uses an OkHttp
 * client set up with TLSSocketFactory. The client and that Picasso are kept in companion fields,
 * so later calls reuse them.
 */
package com.drarifen.universal.dev2018.utilities.picasso

import android.content.Context
import android.os.Build
import com.drarifen.universal.dev2018.operations.online.sockets.TLSSocketFactory
import com.squareup.picasso.OkHttp3Downloader
import com.squareup.picasso.Picasso
import okhttp3.OkHttpClient

class PicassoHelper {

    companion object {

        @JvmStatic
        var picasso: Picasso? = null
        @JvmStatic
        var client: OkHttpClient? = null

        @JvmStatic
        fun getInstance(context:Context):Picasso{
            // The context is not used on this path.
            if (Build.VERSION.SDK_INT >= 21) { return Picasso.get()
            }
            if (picasso != null) {
                return picasso!!
            }

            // The client is built at most once and then kept for any later Picasso built here.
            if (client == null) {
                // Below API 21 Picasso downloads through an OkHttp client using TLSSocketFactory
                val socketFactory = TLSSocketFactory.getSSLSocketFactory() as TLSSocketFactory
                var builder = OkHttpClient.Builder()
                builder.run { sslSocketFactory(socketFactory, socketFactory.trustManager) }


                client = builder!!.build()
            }

            val okHttp3Downloader = OkHttp3Downloader(client)
            picasso = Picasso.Builder(context)
                    .downloader(okHttp3Downloader)
                    .build()

            return picasso!!
        }
    }
}
