package com.samsung.app.util;

import com.samsung.syncmlcore.dm.Interface.SyncmlDMSANConnector;
import com.samsung.syncmlport.dm.tslDataStructures.Tslcmn_prim_st;
import com.samsung.syncmlport.dm.tslDataStructures.Tslcmn_wsp_data_st;
import com.samsung.syncmlport.dm.tslDataStructures.Tslcmn_wsp_st;

/**
 * Class to aid WSP decoding of push messages sent by server
 */

public class TslcmnWsp {
	

	private static final String TAG = "TslCmnWsp";
    

    /*
    * Decodes a WSP push message:
    * 1) optional transaction id, PDU type (must be push), header length
    * 2) copies header and message body into msg
    * 3) hands the header to the TBS parser
    * Returns 1 on success, 0 on failure.
    */
    public static int tslHandleWsp(byte[] message, int wsplen, int delivery, Tslcmn_wsp_data_st msg)
    {		
		Tslcmn_prim_st val = new Tslcmn_prim_st();
		Tslcmn_wsp_st wsp = new Tslcmn_wsp_st();
		if(message.length==0 || wsplen==0)
			return 0;

		createWspDecodeObj(wsp, message, wsplen);
		/* Transaction id */
		if(delivery != 0)
		{
			
			// When delivery is nonzero the first byte is a transaction id, read and discarded.
			if(decodeUInt8(wsp,val)==0 )
			{
				return 0;
			}
		}
		/* PDU type */
		if(decodeUInt8(wsp,val)==0)
		{
			return 0;
		}
		if(val.int8!=0x6 )
		{
			return 0;
		}
		/* Header length */
		if(decodeUIntVar(wsp,val)==0)
		{
			return 0;
		}
		// The declared header length must fit in the bytes left after the length field.
		int headerEnd = val.int32 + wsp.pos;
		if(headerEnd > wsp.length)
		{
			return 0;
		}

		// Everything after the header is the body; a push with no body is rejected.
		int datlen = wsp.length - wsp.pos - val.int32;
		if(datlen == 0)
		{
			return 0;
		}

		// decodeUCharVector rejects a length of 0, so a push with an empty header also fails.
		int hlen = val.int32;
		/* Capture all header */
		if(decodeUCharVector(wsp, hlen, val)==0)
		{
			return 0;
		}
		//copy into msg hdr	
		msg.hdrlen = hlen;
		msg.hdr = val.arrint8.clone();
		
		/* Capture all message */
		Tslcmn_prim_st bodyVal = new Tslcmn_prim_st();
		if(decodeUCharVector(wsp, datlen, bodyVal)==0)
		{
			return 0;
		}
		/* copy into msg */
		msg.msglen = datlen;
		msg.msg = bodyVal.arrint8.clone();
		
		SyncmlDMSANConnector connector =new SyncmlDMSANConnector();		
		// Success requires the parser to return exactly 1.
		if(1 != connector.wspParser(msg.hdr, hlen, msg))		
		{
			Logger.e(TAG, "TBS parsing failure");
			return 0;

		}
		else
		{
			Logger.v(TAG, "TBS parsing success");
			Logger.v(TAG, "hdrlen:" + msg.hdrlen);
			Logger.v(TAG, "datalen:" + msg.msglen);
			Logger.v(TAG, "mac:" + msg.mac);
			Logger.v(TAG, "authtype" + msg.authtype);
		}
		return 1;

    }

  //Received Bytes are embedded into the decode object
  public static void createWspDecodeObj(Tslcmn_wsp_st wsp, byte[] message,int len)
  {
	// Only the first len bytes are decoded, even when message is longer.
	wsp.data =message.clone();
	wsp.length = len;
	wsp.pos = 0;
  }

  /*
  Reads one byte if enough bytes are left; returns 1 on success, 0 otherwise
  */
  public static byte decodeUInt8(Tslcmn_wsp_st wsp, Tslcmn_prim_st val)
  {
    int ret=1;
    if((wsp.length-wsp.pos)<1)
    {
        ret=0;
    }
    else
        val.int8=getByte8(wsp);

    return (byte)ret;
  }

           public static byte getByte8 (Tslcmn_wsp_st wsp)
           {
                // No bounds check here; every caller checks the remaining length first.
                byte int8 = wsp.data[wsp.pos];
                wsp.pos++;
                return int8;
           }

  /*
  Decodes a variable length unsigned integer (7 bits per byte, high bit set
  on all but the last byte); returns 1 on success, 0 otherwise
  */
  public static int decodeUIntVar(Tslcmn_wsp_st wsp, Tslcmn_prim_st val)
  {
      byte mc7;
      int accumulator = 0;
      int ret = 0;
      for (int count = 0; ;count++)
      {
        // Running out of input while the continuation bit is still set returns 0.
        if((wsp.length-wsp.pos) <= 0)
            {break;}
        mc7=getByte8(wsp);
        // Seven bits per byte, most significant first: 0x81 0x05 gives (1 << 7) | 5 = 133.
        accumulator = (accumulator << 7) |  mc7&0x7F;
        // At most five bytes succeed; a sixth byte fails even with its high bit clear. Five bytes
        // carry 35 bits, so the top bits of the first byte shift out of the int.
        if (count >= 5)
            {break;}
        if ( (mc7 & 0x80) == 0)
            {val.int32 = accumulator; ret = 1; break;}
      }
	  return ret;
  }

    /*
    Copies len bytes into val.arrint8; returns 1 on success, 0 if not enough bytes
    */
    public static int decodeUCharVector(Tslcmn_wsp_st wsp, int len, Tslcmn_prim_st val)
      {
        int  count;
        int ret=1;
        // On failure nothing is consumed and val is left unchanged.
        if((wsp.length-wsp.pos)<len||len<=0)
        {
            ret=0;
        }
        else
        {
	        val.arrint8=new byte[len];
	        for(count=0;count<len;count++) 
	            val.arrint8[count]=getByte8(wsp);
        }
        return ret;
      }

}
