package com.obdenor.sdk;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Random;

/*
 * Sends single DNS queries to the tracking nameserver
 */
public class DNSService {

	/**
	 * Only a send is performed below, so this timeout never delays a reply; no receive call is
	 * made.
	 */
	private static final String TAG = "DNSService";
	private static final Random sRandom = new Random();
	private static final int DNS_PORT = 53;
	private static final int SOCKET_TIMEOUT_MS = 1;

	public static final String TRACKING_DOMAIN = ".dns-ping.example";

	private static final byte[] dnsPacketHeader = new byte[] {
		(byte) 0x00, (byte) 0x00, // <2 byte ID>
		(byte) 0x01, (byte) 0x00, // flags: set for recursion
		(byte) 0x00, (byte) 0x01, // question count
		(byte) 0x00, (byte) 0x00, // answer count
		(byte) 0x00, (byte) 0x00, // nameserver count
		(byte) 0x00, (byte) 0x00  // additional record count
	};

	private static final byte[] dnsPacketFooter = new byte[] {
		(byte) 0x00, // signals end of url labels
		(byte) 0x00, (byte) 0x01, // query type: A (address record)
		(byte) 0x00, (byte) 0x01, // query class: IN (INternet question)
	};

	public static void sendDnsQuery(String domain) {

		try {
			// The nameserver address is resolved on every call before the query is sent to it
			// directly on port 53.
			InetAddress nameServer = InetAddress.getByName("ns"+ TRACKING_DOMAIN);
			DatagramSocket datagramSocket = new DatagramSocket();
			datagramSocket.setSoTimeout(SOCKET_TIMEOUT_MS);
			DatagramPacket datagramPacket;

			// put a unique identifier into the DNS packet
			short packetId = (short) sRandom.nextInt();
			// getDnsQuery copies the shared header into a new array, so overwriting the ID bytes
			// never alters dnsPacketHeader.
			byte [] dnsPacket = getDnsQuery(domain);
			// The ID goes in big-endian order: 0x1234 becomes 0x12 then 0x34.
			dnsPacket[0] = (byte) (packetId >> 8);
			dnsPacket[1] = (byte) (packetId);

			datagramPacket = new DatagramPacket(dnsPacket, dnsPacket.length, nameServer, DNS_PORT);

			Log.d(TAG, "Sending a ping to " + nameServer.getHostAddress() + " with packetId " + packetId + ".");

			datagramSocket.send(datagramPacket);
		} catch (IOException e) {
			// Failures are only logged; callers get no signal that the query was not sent.
			Log.e(TAG, "IOException sending DNS packet ", e);
		}
	}

	private static byte [] getDnsQuery(String domain) {

		// The size assumes one byte per char and no empty labels. For "a.bc": 12 header + 5 footer
		// + 4 + 1 = 22, since the labels take 1+1 + 1+2 = 5 bytes.
		byte[] result = new byte[dnsPacketHeader.length + dnsPacketFooter.length + domain.length() + 1];
		int position = 0;
		for(byte b : dnsPacketHeader) result[position++] = b;
		String [] groups = domain.split("\\.");

		for(String group : groups) {
			// Each label is written as a length byte followed by its chars.
			result[position++] = (byte) group.length();
			for(char c : group.toCharArray()) result[position++] = (byte) c;
		}
		for(byte b : dnsPacketFooter) result[position++] = b;

		return result;
	}
}
