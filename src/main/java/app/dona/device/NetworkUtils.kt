/*
 * Reads the Wi-Fi DHCP gateway address and formats it as dotted-quad text; getGatewayAddress needs
 * a non-null activity, since it dereferences it with !!.
 */
package app.dona.device

import android.content.Context
import android.net.wifi.WifiManager
import androidx.fragment.app.FragmentActivity

abstract class NetworkUtils {

    companion object {
        fun getGatewayAddress(activity: FragmentActivity?): String {

            val wifiManager = activity!!.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

            val dhcpInfo = wifiManager.dhcpInfo

            val result = addressToString(dhcpInfo.gateway).toString()

            return result
        }

        /**
         * Takes the low byte as the first octet, so 0x0101A8C0 becomes 192.168.1.1.
         */
        fun addressToString(address: Int): StringBuffer {
            return StringBuffer()
                .append(address and 0xff).append('.')
                .append(address ushr 8 and 0xff).append('.')
                .append(address ushr 16 and 0xff).append('.')
                .append(address ushr 24 and 0xff)
        }
    }
}
