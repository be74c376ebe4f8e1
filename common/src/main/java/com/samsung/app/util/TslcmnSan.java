package com.samsung.app.util;

import com.samsung.syncmlcore.cmn.tslDataStructures.Tsl_san_msg_st;

/**
 * Class to aid SAN processing
 */
public class TslcmnSan {

	private static final String LOG_TAG = "TslcmnSan";

	// Results of the SAN digest verification
	public static final int OMA_SAN_DIGEST_VERIFIED = 1;
	public static final int OMA_SAN_DIGEST_BAD_SERVER = -1;
	public static final int OMA_SAN_DIGEST_REJECT = -2;

	public static final int OMA_SERVERID_LEN = 255;


	/*
	 * Function to determine whether SAN message is duplicate with something
	 * present in stored SAN: same session id or identical message bytes
	 */
	public static boolean isDuplicate(Tsl_san_msg_st newSan, Tsl_san_msg_st storedSan)
	{
		// Equal session ids count as a duplicate even when the bytes differ. Otherwise both
		// messages need the same length and bytes, and storedSan.msg must be at least msg_len long.
		if( newSan.session_id == storedSan.session_id)
			return true;
		if(newSan.msg_len == storedSan.msg_len )
		{
			for(int i=0;i<newSan.msg_len; i++)
				if(newSan.msg[i] != storedSan.msg[i])
					return false;
		}
		else 
			return false;
		return true;	
	}

	/*
	 * Function to determine whether SAN message is having valid content or not.
	 * The message is invalid if any of the following is true:
	 * UI Mode > 3, Initiator > 1, Version not 1.1 or 1.2,
	 * Session-id is 0, Server-id not present
	 */
	public static boolean isErroneous(Tsl_san_msg_st san)
	{
		boolean ret=false;
		
		Logger.v(LOG_TAG, "UI Mode : " + san.ui_mode);
		Logger.v(LOG_TAG, "Initiator : " + san.initiator);
		Logger.v(LOG_TAG, "Version : " + san.version);
		Logger.v(LOG_TAG, "Session Id : " + san.session_id);
		Logger.v(LOG_TAG, "Server Id : " + san.srvr_id);
				
		// TslCmnSanParser takes ui_mode from 2 bits and initiator from 1 bit, so parsed values
		// never exceed 3 and 1. The parser does not set srvr_id when the server id length byte is
		// 0.
		if((san.ui_mode > 3) || (san.initiator > 1) || ((san.version != 11 ) && ( san.version != 12 ) ) 
					||(san.session_id == 0) || (san.srvr_id == null) )
				ret=true;
		return ret;
	}

	/*
	 * Function to update members of SAN structure from the received SAN message.
	 * Returns 1 on success, 0 on failure.
	 */
	public static int TslCmnSanParser(byte[] message,int len,Tsl_san_msg_st san)
	{
		byte[] serverIdBytes = null;
		// The fixed header is 24 bytes; byte 23 holds the server id length (0 to 255), and the
		// server id follows at offset 24.
		int SAN_HEADER_LEN=24, ret=0,i;

		Logger.v(LOG_TAG,"TslCmnSanParser");
		if ( (san==null) ||  (message==null) || (len==0) )
			/* invalid Params */
		{
			Logger.v(LOG_TAG,"NULL params, failed. return 0");
			ret=0;
		}
		else if(len<SAN_HEADER_LEN)
		{
			Logger.v(LOG_TAG,"Invalid params, failed. return 0");
			ret=0;
		} else if(len< (SAN_HEADER_LEN+(message[23]&0xFF)) )//Invalid server id length
		{
			Logger.v(LOG_TAG,"Invalid params, failed. return 0");
			ret=0;
		} else
		{


			i=16; 
			// Version is the top 10 bits of bytes 16 and 17: bytes 0x02 0xC0 give 0x02C0 >> 6 =
			// 11.
			san.version = ((((message[i+0]&0xFF)<<8 )| ((message[i+1]&0xFF))) &0xFFC0 )>>6;
			Logger.i(LOG_TAG, " san.version:"+san.version);

			san.ui_mode = ((message[i+1]&0xFF)&0x30)>>4;
			Logger.i(LOG_TAG, " san.ui_mode:"+san.ui_mode);

			san.initiator = (((message[i+1]&0xFF)&0x8)>>3);
			Logger.i(LOG_TAG, " san.initiator:"+san.initiator);
			// Big-endian over bytes 21 and 22, so 0 to 65535: 0x12 0x34 gives 4660.
			san.session_id = (((message[i+5]&0xFF)<<8) & 0xFFFF) + (message[i+6]&0xFF);
			//NOTE: Session id is two byte field
			Logger.i(LOG_TAG, " san.session_id:"+san.session_id);

			int server_id_len=((message[i+7]&0xFF) & 0xFF);
			serverIdBytes = new byte[server_id_len];
			if(server_id_len!=0)
			{				
				System.arraycopy( message, SAN_HEADER_LEN, serverIdBytes,0,(message[i+7]&0xFF) );
				// Decoded with the platform default charset.
				san.srvr_id = new String(serverIdBytes);
				Logger.i(LOG_TAG, " san.srvr_id:"+san.srvr_id);
			}
			// Never negative, because the length check above requires len to cover the header and
			// server id. With len 40 and server id length 10, body_len is 6.
			san.body_len = len - (SAN_HEADER_LEN + (message[i+7]&0xFF) );

			if( (san.body_len)!=0 )
			{
				san.body = new byte[san.body_len];
				if(san.body == null)
				{
					Logger.v(LOG_TAG, "san body is NULL, failed. return 0");
					return 0;
				}
				System.arraycopy(message, ((message[i+7]&0xFF)+SAN_HEADER_LEN), san.body, 0, san.body_len);
			}
			// msg keeps the caller's array, not a copy, and msg_len is len; isDuplicate compares
			// both.
			san.msg = message;
			san.msg_len = len;
			ret=1;
		}
		return ret;
	}
}
