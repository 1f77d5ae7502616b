/*
 * Holds the QUIC version and initial MTU, which QuicClient hands to native client initialization
 * along with the event callback.
 */
package com.dianping.netquic;

public class QuicConfigSetting {
	public QuicConfigSetting(int quic_version, int initial_mtu){
		this.quic_version = quic_version;
		this.initial_mtu = initial_mtu;
	}
	public int quic_version;

	public int initial_mtu;

	public int getQuic_version(){
		return quic_version;
	}

	public int getInitial_mtu(){
		return initial_mtu;
	}
}
