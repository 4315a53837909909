package app.util;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

public class NetworkUtils {

    /**
     * Converts a byte address into an IP address string.
     *
     * @param address       The IP address decoded as Byte-Array.
     *
     * @return      A {@link String} representation of the address,
     *              i.e. an IP address of the form (x.x.x.x).
     */
    private static String bytesToIpString(byte[] address){

        String ipAddress = "";

        for (int i = 0; i < address.length; i++) {
            if (i > 0) {
                ipAddress += ".";
            }
            // Masking with 0xFF makes Java's signed byte unsigned, e.g. byte -64 becomes 192, so
            // each part stays within 0 to 255.
            ipAddress += address[i] & 0xFF;
        }

        return ipAddress;
    }

    /**
     * Gets the IPv4 address(es) of the device's p2p network interfaces.
     *
     * @return      A {@link ArrayList} consisting of the IP address(es) of the device,
     *              may be empty, or {@code null} if an error has occurred.
     */
    public static ArrayList<String> getIpAddresses() {

        try {
            ArrayList<String> addresses = new ArrayList<>();
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();

            //Only p2p interfaces are included in the result
            ArrayList<NetworkInterface> p2pInterfaces = new ArrayList<>();

            //Query the network interfaces:
            while (networkInterfaces.hasMoreElements()){
                NetworkInterface networkInterface = networkInterfaces.nextElement();

                // Interfaces are chosen by a case-insensitive "p2p" substring of the display name,
                // not by type.
                if (networkInterface.getDisplayName().toLowerCase().contains("p2p")){
                    p2pInterfaces.add(networkInterface);
                }
            }

            //If the p2p0 interface comes first, reverse the order so that it is examined last
            if (p2pInterfaces.size() >= 2 && p2pInterfaces.get(0).getDisplayName().toLowerCase().equals("p2p0")){

                // Reversing puts the addresses of the other p2p interfaces ahead of those of p2p0
                // in the result list.
                Collections.reverse(p2pInterfaces);

            }

            //Now collect the IPv4 addresses; IPv6 addresses are only logged:

            for (int i = 0; i < p2pInterfaces.size(); i++){

                Logger.logDebug("Examining NetworkInterface " + p2pInterfaces.get(i).getDisplayName());

                Enumeration<InetAddress> inetAddresses = p2pInterfaces.get(i).getInetAddresses();

                while (inetAddresses.hasMoreElements()){
                    InetAddress address = inetAddresses.nextElement();

                    //Duplicates are not filtered out

                    if (address instanceof Inet4Address){

                        Logger.logDebug("Interesting Inet4Address: " + bytesToIpString(address.getAddress()));

                        addresses.add(bytesToIpString(address.getAddress()));

                    }else if (address instanceof Inet6Address){
                        Logger.logDebug("Interesting Inet6Address (ignoring): " + address);
                    }

                }

            }
            // The list is empty when no p2p interface has an IPv4 address. It is null only after
            // an exception.
            return addresses;

        }catch (SocketException e){
            Logger.logError(e);
            return null;
        }catch (Throwable t){
            // Throwable also catches Errors and runtime exceptions, such as a null enumeration, so
            // callers only ever get a list or null.
            Logger.logError(t);
            return null;
        }

    }

}
