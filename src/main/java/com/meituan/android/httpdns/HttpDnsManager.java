/*
 * Resolves a host name to a list of addresses, choosing per call between the HttpDns name service
 * and the system resolver. The constructor fills in a default adopter and logger, asks the
 * runtime's config source to push a ConfigBean into the shared HttpDnsBaseConfig, and builds the
 * HttpNameServiceBase with the network kind, a host cache and, when there is a context, storage.
 * lookup records the outcome on a DnsEvent and tries HttpDns only when both the shared config and
 * the adopter allow it. toAddresses turns the returned record into addresses, and an empty list
 * sends the call to the system resolver.
 */
package com.meituan.android.httpdns;

import android.content.Context;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * Resolves host names: through HttpDns when it is switched on and the adopter lets the host use
 * it, else (or when HttpDns gives no address) through the system resolver. Each lookup's DnsEvent
 * stays on the calling thread and goes to the IDnsListener.
 */
public class HttpDnsManager {
    /** Error number given to DnsAdopter.httpDnsFail when HttpDns gave no address. */
    static final int ERROR_NO_ADDRESS = 2;

    /**
     * May be null: NetState.of then gives NET_UNKNOWN and the name service gets no storage.
     */
    private final Context context;
    private final DnsAdopter dnsAdopter;
    private final Logger logger;
    private final HttpNameServiceBase nameService;
    private final SystemNameService systemNameService = new SystemNameService();

    private HttpDnsManager(Builder builder, Context context) {
        this.context = context;
        this.dnsAdopter = builder.dnsAdopter != null ? builder.dnsAdopter : new DefaultDnsAdopter(null);
        this.logger = builder.logger != null ? builder.logger : Logger.DEFAULT;
        // The callback may come later or never; until then the shared config keeps its current
        // bean, and a null bean is ignored by setConfig, so HttpDns stays as it was.
        IConfigInit configInit = HttpDnsRuntime.getConfigInit(context);
        if (configInit != null) {
            configInit.fetchConfig(context, null, new IConfigInit.InitCallback() {
                @Override
                public void onResult(HttpDnsBaseConfig.ConfigBean configBean) {
                    HttpDnsBaseConfig.getInstance().setConfig(configBean);
                }
            });
        }
        this.nameService = new HttpNameServiceBase(logger, NetState.of(context), new HostsCache(),
                context == null ? null : new HttpDnsStorageImp(context));
    }

    /**
     * Every call creates its own DnsEvent, so concurrent lookups on different threads do not share
     * event state.
     */
    public List<InetAddress> lookup(String host) throws UnknownHostException {
        DnsEvent event = new DnsEvent(host);
        DnsEvent.setDataToCurrThread(event);
        try {
            // The global switch is checked before the per-host adopter, so the adopter is never
            // consulted while HttpDns is off.
            if (HttpDnsBaseConfig.getInstance().enableHttpDns() && dnsAdopter.useHttpDns(host)) {
                List<InetAddress> addresses = toAddresses(host, nameService.getAllByName(host, event));
                if (!addresses.isEmpty()) {
                    event.source = "httpdns";
                    return addresses;
                }
                // The adopter learns of the failure before the fallback; event.error holds
                // whatever the name service recorded on this event.
                dnsAdopter.httpDnsFail(host, ERROR_NO_ADDRESS);
                logger.log("lookup, " + host + " falls back to localDns: " + event.error);
            }
            // Set before the system call, so the listener still sees "localdns" if that call
            // throws.
            event.source = "localdns";
            return systemNameService.lookup(host);
        } finally {
            // Runs on every exit (HttpDns answer, fallback or exception), so the listener gets one
            // event per lookup.
            IDnsListener listener = HttpDnsRuntime.getDnsListener(context);
            if (listener != null) {
                listener.onNotify(event);
            }
        }
    }

    /**
     * The probed IPs fastest first when IPOptimize has them, else the record's lists (IPv6 first
     * when so configured), keeping only the families this network reaches.
     */
    private List<InetAddress> toAddresses(String host, DnsResult result) {
        List<InetAddress> addresses = new ArrayList<>();
        DnsRecord record = result == null ? null : result.getDnsRecord();
        // A missing record or a failed result gives an empty list, which makes lookup fall back.
        if (record == null || result.getResultCode() == HttpNameServiceBase.RESULT_FAILED) {
            return addresses;
        }
        int ipStatus = nameService.getIPEnvStatus();
        // The probed list wins when it holds at least one non-null address; otherwise the record's
        // own lists are used.
        List<InetAddress> optimized = nameService.getOptimize().getOptimizeMergeIpList(ipStatus, record);
        if (optimized != null) {
            for (InetAddress address : optimized) {
                if (address != null) {
                    addresses.add(address);
                }
            }
            if (!addresses.isEmpty()) {
                return addresses;
            }
        }
        List<InetAddress> v4 = new ArrayList<>();
        List<InetAddress> v6 = new ArrayList<>();
        // On an IPv4-only network the IPv6 list is skipped, and on an IPv6-only one the IPv4 list;
        // any other status keeps both.
        if (ipStatus != HttpNameServiceBase.IP_ENV_ONLY_IPV6 && record.getIpv4() != null) {
            for (String ip : record.getIpv4()) {
                // Entries that toInetAddress returns null for are dropped rather than failing the
                // lookup.
                InetAddress address = BaseDns.toInetAddress(host, ip, true);
                if (address != null) v4.add(address);
            }
        }
        if (ipStatus != HttpNameServiceBase.IP_ENV_ONLY_IPV4 && record.getIpv6() != null) {
            for (String ip : record.getIpv6()) {
                InetAddress address = BaseDns.toInetAddress(host, ip, false);
                if (address != null) v6.add(address);
            }
        }
        // Example: v4 [a, b] and v6 [c] give [c, a, b] with IPv6 priority, else [a, b, c].
        boolean v6First = HttpDnsBaseConfig.getInstance().isIPv6Priority();
        addresses.addAll(v6First ? v6 : v4);
        addresses.addAll(v6First ? v4 : v6);
        return addresses;
    }

    /**
     * Fields left unset fall back in the constructor to DefaultDnsAdopter(null) and
     * Logger.DEFAULT.
     */
    public static class Builder {
        private DnsAdopter dnsAdopter;
        private Logger logger;

        public Builder setDnsAdopter(DnsAdopter dnsAdopter) {
            this.dnsAdopter = dnsAdopter;
            return this;
        }

        public Builder setLogger(Logger logger) {
            this.logger = logger;
            return this;
        }

        public HttpDnsManager build(Context context) {
            return new HttpDnsManager(this, context);
        }
    }
}
