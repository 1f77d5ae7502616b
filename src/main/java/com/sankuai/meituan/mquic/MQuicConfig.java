/*
 * Holds the settings that nativeSetConfig and nativeSetConfigV2 hand to native code, split into
 * three groups: client behaviour, transport and congestion control. Each group is created with the
 * config and reached through its getter or public field. Group fields are package-private and set
 * through plain setters that store values without checks, so a negative or out-of-range number is
 * kept as given. Four static fields stand apart from the groups; they are shared by all
 * MQuicConfig instances and all threads, with no volatile or locking.
 */
package com.sankuai.meituan.mquic;

public class MQuicConfig {

    /**
     * These fields are public and non-final, so callers can replace a whole group; each getter
     * returns whatever object the field holds at that moment.
     */
    public ClientCustomConfig clientCustomConfig = new ClientCustomConfig();
    public TransportConfig transportConfig = new TransportConfig();
    public CongestionConfig congestionConfig = new CongestionConfig();
    /**
     * These class-wide flags are false until assigned and have no setters, so callers write them
     * directly.
     */
    public static boolean quicClientV2Enable = false;
    public static boolean switchSocketCb = false;
    public static boolean quicImplV2Enable = false;

    /**
     * Class-wide like the flags above, and 0 until assigned.
     */
    public static int loopNum;

    public TransportConfig getTransportConfig() {
        return transportConfig;
    }

    public CongestionConfig getCongestionConfig() {
        return congestionConfig;
    }

    public ClientCustomConfig getClientCustomConfig() {
        return clientCustomConfig;
    }

    /**
     * A non-static inner class, so each instance keeps a reference to its MQuicConfig, and outside
     * code must create one as config.new ClientCustomConfig(). Unset booleans stay false and unset
     * ints stay 0.
     */
    public class ClientCustomConfig {
        boolean enable_report_connect_trace_;
        boolean enable_log_send_errno_;
        boolean enable_jni_opt_;
        boolean enable_report_connect_errno_;
        boolean enable_free_ECC_;
        boolean enable_write_log_;

        int max_write_pkt_cnt_;

        int keep_alive_interval_;
        /**
         * The explicit 0 here and on the lines below matches the Java default, so removing it
         * changes nothing.
         */
        int connect_retry_interval_ = 0;
        int connect_retry_count_ = 0;
        int psk_interval_;
        int cwnd_init_open_ = 0;
        int pto_ratio_ = 0;
        int disable_clear_cid_ = 0;
        int abtest_index_ = 0;

        /**
         * The only field in the three groups that starts at a non-default value: 1 until
         * setServer_abtest_ changes it.
         */
        int server_abtest_ = 1;
        public void setEnable_report_connect_trace_(boolean enable_report_connect_trace_) {
            this.enable_report_connect_trace_ = enable_report_connect_trace_;
        }

        public void setEnable_log_send_errno_(boolean enable_log_send_errno_) {
            this.enable_log_send_errno_ = enable_log_send_errno_;
        }

        public void setEnable_jni_opt_(boolean enable_jni_opt_) {
            this.enable_jni_opt_ = enable_jni_opt_;
        }

        public void setEnable_report_connect_errno_(boolean enable_report_connect_errno_) {
            this.enable_report_connect_errno_ = enable_report_connect_errno_;
        }

        public void setEnable_free_ECC_(boolean enable_free_ECC_) {
            this.enable_free_ECC_ = enable_free_ECC_;
        }

        public void setEnable_write_log_(boolean enable_write_log_) {
            this.enable_write_log_ = enable_write_log_;
        }

        /**
         * No setter in this group checks its argument; for example, setMax_write_pkt_cnt_(-5)
         * stores -5.
         */
        public void setMax_write_pkt_cnt_(int max_write_pkt_cnt_) {
            this.max_write_pkt_cnt_ = max_write_pkt_cnt_;
        }

        public void setKeep_alive_interval_(int keep_alive_interval_) {
            this.keep_alive_interval_ = keep_alive_interval_;
        }

        public void setConnect_retry_interval_(int connect_retry_interval_) {
            this.connect_retry_interval_ = connect_retry_interval_;
        }

        public void setConnect_retry_count_(int connect_retry_count_) {
            this.connect_retry_count_ = connect_retry_count_;
        }

        public void setPsk_interval_(int psk_interval_) {
            this.psk_interval_ = psk_interval_;
        }

        public void setCwnd_init_open_(int cwnd_init_open_) {
            this.cwnd_init_open_ = cwnd_init_open_;
        }
        public void setPto_ratio_(int pto_ratio_) {
            this.pto_ratio_ = pto_ratio_;
        }
        public void setDisable_clear_cid_(int disable_clear_cid_) {
            this.disable_clear_cid_ = disable_clear_cid_;
        }
        public void setAbtest_index_(int abtest_index_) {
            this.abtest_index_ = abtest_index_;
        }
        public void setServer_abtest_(int server_abtest_) {
            this.server_abtest_ = server_abtest_;
        }


    }

    /**
     * Also a non-static inner class, with every field starting at 0. Several switches are ints,
     * not booleans, so any integer value, not just 0 or 1, is stored as given.
     */
    public class CongestionConfig {
        long max_udp_payload_size_;
        int use_adaptive_reorder_threshold_;
        long init_cwnd_;
        int cc_algo_;
        long ack_thresh_;
        long initial_rtt_;
        int use_app_limit_;
        int use_dynamic_switch_cc_algo_;
        /**
         * Unlike every other field in the three groups, this name has no trailing underscore,
         * though its setter's parameter does, so any lookup by name must use use_min_rtt_expire.
         */
        int use_min_rtt_expire;

        public void setAck_thresh_(long ack_thresh_) {
            this.ack_thresh_ = ack_thresh_;
        }

        public void setCc_algo_(int cc_algo_) {
            this.cc_algo_ = cc_algo_;
        }

        public void setInit_cwnd_(long init_cwnd_) {
            this.init_cwnd_ = init_cwnd_;
        }

        public void setInitial_rtt_(long initial_rtt_) {
            this.initial_rtt_ = initial_rtt_;
        }

        public void setMax_udp_payload_size_(long max_udp_payload_size_) {
            this.max_udp_payload_size_ = max_udp_payload_size_;
        }

        public void setUse_adaptive_reorder_threshold_(int use_adaptive_reorder_threshold_) {
            this.use_adaptive_reorder_threshold_ = use_adaptive_reorder_threshold_;
        }

        public void setUse_app_limit_(int use_app_limit_) {
            this.use_app_limit_ = use_app_limit_;
        }

        public void setUse_dynamic_switch_cc_algo_(int use_dynamic_switch_cc_algo_) {
            this.use_dynamic_switch_cc_algo_ = use_dynamic_switch_cc_algo_;
        }
        public void setUse_min_rtt_expire(int use_min_rtt_expire_) {
            this.use_min_rtt_expire = use_min_rtt_expire_;
        }
    }

    /**
     * Field names follow QUIC transport parameters such as initial_max_data and max_idle_timeout.
     * Every field starts at 0 or false, so 0-RTT stays off until setEnable_0_rtt_(true) is called.
     */
    public class TransportConfig {
        long active_connection_id_limit_;
        boolean disable_active_migration_;
        boolean enable_0_rtt_;
        long initial_max_data_;
        long initial_max_stream_data_bidi_local_;
        long initial_max_stream_data_bidi_remote_;
        long initial_max_stream_data_uni_;
        long initial_max_streams_bidi_;
        long initial_max_streams_uni_;
        long max_ack_delay_;
        long max_idle_timeout_;

        /**
         * Like the other setters here, this stores the long exactly as given, 0 and negatives
         * included.
         */
        public void setActive_connection_id_limit_(long active_connection_id_limit_) {
            this.active_connection_id_limit_ = active_connection_id_limit_;
        }

        public void setDisable_active_migration_(boolean disable_active_migration_) {
            this.disable_active_migration_ = disable_active_migration_;
        }

        public void setInitial_max_data_(long initial_max_data_) {
            this.initial_max_data_ = initial_max_data_;
        }

        public void setInitial_max_stream_data_bidi_local_(long initial_max_stream_data_bidi_local_) {
            this.initial_max_stream_data_bidi_local_ = initial_max_stream_data_bidi_local_;
        }

        public void setInitial_max_stream_data_bidi_remote_(long initial_max_stream_data_bidi_remote_) {
            this.initial_max_stream_data_bidi_remote_ = initial_max_stream_data_bidi_remote_;
        }

        public void setInitial_max_stream_data_uni_(long initial_max_stream_data_uni_) {
            this.initial_max_stream_data_uni_ = initial_max_stream_data_uni_;
        }

        public void setInitial_max_streams_bidi_(long initial_max_streams_bidi_) {
            this.initial_max_streams_bidi_ = initial_max_streams_bidi_;
        }

        public void setInitial_max_streams_uni_(long initial_max_streams_uni_) {
            this.initial_max_streams_uni_ = initial_max_streams_uni_;
        }

        public void setMax_ack_delay_(long max_ack_delay_) {
            this.max_ack_delay_ = max_ack_delay_;
        }

        public void setMax_idle_timeout_(long max_idle_timeout_) {
            this.max_idle_timeout_ = max_idle_timeout_;
        }

        /**
         * The only getter in the three groups, which makes enable_0_rtt_ the only group field
         * readable from outside this package.
         */
        public boolean isEnable_0_rtt_() {
            return enable_0_rtt_;
        }

        public void setEnable_0_rtt_(boolean enable_0_rtt_) {
            this.enable_0_rtt_ = enable_0_rtt_;
        }

    }
}
