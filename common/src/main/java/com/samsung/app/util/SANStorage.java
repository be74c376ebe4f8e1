package com.samsung.app.util;

import android.content.Context;

import com.samsung.syncmlcore.cmn.tslDataStructures.Tsl_san_msg_st;
import com.samsung.syncmlport.dm.tslDataStructures.Tslcmn_wsp_data_st;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements management functions for SAN storage. SAN, TBS and CP messages
 * are handled.
 */
public class SANStorage {
	private static final String LOG_TAG = "SANStorage";
	
	public static final int sanMsgType=1;
	public static final int tbsMsgType=2;
	public static final int cpMsgType=3;	

	/**
	 * The lists only mirror the files: every public call except isEmpty reloads its list from the
	 * file first, so the file is what persists between calls.
	 */
	private static List<Tsl_san_msg_st> sanlist = new ArrayList<Tsl_san_msg_st>();
	private static  boolean sanfileExists=false;
	private static final String sanfile="dm_san_storage";
	
	private static List<Tslcmn_wsp_data_st> tbslist = new ArrayList<Tslcmn_wsp_data_st>();
	private static  boolean tbsfileExists=false;
	private static final String tbsfile="dm_tbs_storage";
	
	private static List<byte[]> cplist= new ArrayList<byte[]>();
	private static  boolean cpfileExists=false;
	private static final String cpfile="dm_cp_storage";

	
	
	/*
	 * Function checks whether given file exists 
	 */	
	private static boolean isFileExists(Context c,String filename)
	{
		String[] files=c.fileList();
		if(files != null)
		{
			for(String file : files)
			{
				Logger.v(LOG_TAG," "+file);
				if(file.equals(filename))
					return true;
			}
		}
		return false;
	}
	

	/*
	 * Function stores the SAN or TBS or CP message into Memory. If memory not
	 * empty, it adds at end. Internally it takes care of persistent storage. If
	 * the file does not exist it is created, then the stored data is loaded in
	 * the list, the message is appended and the list is written back.
	 */
	public synchronized static int store_msg(Context ctx, int msgType, Object msg) {
		Logger.v(LOG_TAG, "Enter store_msg");
		
		// Return codes: 0 stored, -1 erroneous or duplicate SAN, -2 unknown type, -3 the empty
		// file could not be created, -4 the file could not be rewritten.
		int ret=0;
		String file="";
		
		if(msgType==sanMsgType)
		{
			file=sanfile;
			if(TslcmnSan.isErroneous((Tsl_san_msg_st) msg))	
			{
				//discard message
				Logger.v(LOG_TAG, "Message is Erroneous");
				return -1;
			}
		}
		else if(msgType==tbsMsgType)
		{
			file=tbsfile;	
		}
		else if(msgType==cpMsgType)
		{
			file=cpfile;
		}
		else
		{
			Logger.v(LOG_TAG, "Invalid Message Type");
			return -2;
		}	
		
		
		/* If file not exists. Create the file */
		if(!isFileExists(ctx,file))
		{
			ObjectOutputStream out=null;
			try
			{
				FileOutputStream fos = ctx.openFileOutput(file, Context.MODE_PRIVATE);
				out= new ObjectOutputStream(fos);
				// A new store holds only the item count 0, which load_list reads back as an empty
				// list.
				out.writeInt(0);
			} catch(Exception e)
			{		
				ret=-3;
				return ret;
			} finally
			{
				try
				{
					out.close();
				} catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			if(msgType==sanMsgType)
				sanfileExists=true;
			else if(msgType==tbsMsgType)
				tbsfileExists=true;
			else
				cpfileExists=true;
		}
			
		// Reloading before the duplicate check compares the new SAN against what is on disk, not
		// against a list left from an earlier call.
		load_list(ctx,msgType);
		
		if(msgType==sanMsgType)
		{
			// Only SAN messages are checked for duplicates; TBS and CP messages are appended even
			// when identical.
			for(int i=0;i<sanlist.size();i++)
			{
				if(TslcmnSan.isDuplicate((Tsl_san_msg_st) msg, sanlist.get(i)))
				{
					Logger.v(LOG_TAG,"Message is Duplicate");
					return -1;
				}
				
			}
		}
		
		/* Add the given message in to the list */
		add_list(msg,msgType);
		
		/* Update file with the message */		
		if(unload_list(ctx,msgType)!=0)
		{
			Logger.v(LOG_TAG,"UnLoad List failed");
			// The message stays in the in-memory list, but the next load_list replaces that list,
			// so it is not kept.
			ret=-4;
		}			
		
		return ret;
	}
	
	/*
	 * Function returns the pending message from the store. The function returns
	 * null in case store is empty. The list is reloaded from persistent storage
	 * first.
	 */
	public synchronized static Object next_msg(Context ctx, int msgType) {
		// Returns the oldest message without removing it; remove_msg must follow once it is
		// handled, or the same message comes back on the next call.
		Logger.v(LOG_TAG, "Enter next_msg:"+msgType);
		/* Load the stored messages */	
		load_list(ctx,msgType);
		
		if(msgType==sanMsgType)
		{
			if(!sanlist.isEmpty())			
				return sanlist.get(0);
		}
		else if(msgType==tbsMsgType)
		{
			if(!tbslist.isEmpty())
				return tbslist.get(0);
		}
		else if(msgType==cpMsgType)
		{
			if(!cplist.isEmpty())
				return cplist.get(0);	
		}	
		
		Logger.v(LOG_TAG,"Returning NULL");
		return null;
	}

	/*
	 * Function should be called to accomplish removal of the pending message
	 * from the store. Store is empty case nothing is done. The list is reloaded
	 * from persistent storage first.
	 */
	public synchronized static void remove_msg(Context ctx, int msgType) {
		// Removes the oldest message, the one next_msg returns; the file is rewritten only when
		// something was removed, and a write failure is not passed back.
		Logger.v(LOG_TAG, "Enter remove_msg:"+msgType);
		/* Load the stored messages */
		load_list(ctx,msgType);
		if(msgType==sanMsgType)
		{
			if(!sanlist.isEmpty())
			{
				sanlist.remove(0);
				unload_list(ctx,msgType);
			}
		}
		else if(msgType==tbsMsgType)
		{
			if(!tbslist.isEmpty())
			{
				tbslist.remove(0);
				unload_list(ctx,msgType);
			}
		}
		else if(msgType==cpMsgType)
		{
			if(!cplist.isEmpty())
			{
				cplist.remove(0);		
				unload_list(ctx,msgType);
			}
		}			
	}
	
	/*
	 * Function returns true if store is empty else returns false
	 */
	public synchronized static  boolean isEmpty(Context ctx, int msgType)
	{
		// Unknown types count as empty.
		boolean ret=true;
		List list=null;
		String file="";
		if(msgType==sanMsgType)
		{
			list=sanlist;
			file=sanfile;
		}
		else if(msgType==tbsMsgType)
		{
			list=tbslist;
			file=tbsfile;
		}
		else if(msgType==cpMsgType)
		{
			list=cplist;
			file=cpfile;
		}
		else
		{
			Logger.v(LOG_TAG,"Incorrect MsgType");
			return ret;
		}
		
		Logger.v(LOG_TAG, "Enter is_empty "+msgType);
		 // A missing file means empty. A non-empty list answers false without reading the file, so
		 // the stored count is read only when the list is empty.
		 if(isFileExists(ctx,file)) 
		 {	
			ret=false;
			if(list.isEmpty())
			{
				ret=true;
	            try (FileInputStream fis = ctx.openFileInput(file);
				ObjectInputStream in = new ObjectInputStream(fis))
	            {
				int nitems=in.readInt();				
				boolean empty=false;
				if(nitems==0)
					empty=true;
				ret=empty;
	            } catch (IOException e)
	    		{
	    			// an unreadable store is reported as empty
	    		}
			}
		}
		return ret;
	}

	private static void add_list(Object msg, int msgType) {
		Logger.v(LOG_TAG, "add_list ()"+msgType);
		if(msgType==sanMsgType)
		{
			sanlist.add((Tsl_san_msg_st)msg);
		}
		else if(msgType==tbsMsgType)
		{
			tbslist.add((Tslcmn_wsp_data_st)msg);
		}
		else if(msgType==cpMsgType)
		{
			cplist.add((byte [])msg);
		}
	}

	/* Function loads messages to respective list from Persistant storage */
	private synchronized static int load_list(Context ctx, int msgType) {

		int ret = 0;
		ObjectInputStream in = null;
		
		FileInputStream fis = null;
		String file="";
		if(msgType==sanMsgType)
		{
			// Each list is replaced before reading, so on a read failure it holds only the items
			// read so far. A missing file gives an empty list and -1, which store_msg, next_msg,
			// remove_msg and isSANPending ignore.
			sanlist=new ArrayList<Tsl_san_msg_st>();
			file=sanfile;		
		}
		else if(msgType==tbsMsgType)
		{
			tbslist=new ArrayList<Tslcmn_wsp_data_st>();
			file=tbsfile;				
		}
		else if(msgType==cpMsgType)
		{
			cplist=new ArrayList<byte []>();	
			file=cpfile;	
		}
		try {

			fis = ctx.openFileInput(file);
			in = new ObjectInputStream(fis);
			/* Read number of pending items first */
			int nitems = in.readInt();
			Logger.v(LOG_TAG,"Load List: nitems="+nitems);
			// File layout: an int count followed by that many serialized objects, in the order
			// unload_list writes them.
			for (int i = 0; i < nitems; i++) 
			{
				if(msgType==sanMsgType)
					sanlist.add((Tsl_san_msg_st)in.readObject());
				else if(msgType==tbsMsgType)
					tbslist.add((Tslcmn_wsp_data_st) in.readObject());	
				else if(msgType==cpMsgType)
					cplist.add((byte []) in.readObject());
				
			}

		} catch (IOException e) {
			ret = -1;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			ret = -1;
		} finally {
			// A stream that failed to wrap the file leaves the file stream to close by itself.
			try {
				if (in != null) {
					in.close();
				} else if (fis != null) {
					fis.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	private synchronized static int unload_list(Context ctx, int msgType){
		Logger.v(LOG_TAG, "Enter unload_list"+msgType);
		int ret = 0;
		FileOutputStream fos = null;
		ObjectOutputStream out;		
		
		String file="";
		if(msgType==sanMsgType)
		{
			file=sanfile;
			if(sanlist.isEmpty())
				Logger.v(LOG_TAG,"UnLoad List: empty");	
		}
		else if(msgType==tbsMsgType)
		{
			file=tbsfile;	
			if(tbslist.isEmpty())
				Logger.v(LOG_TAG,"UnLoad List: empty");	
		}
		else if(msgType==cpMsgType)
		{
			file=cpfile;
			if(cplist.isEmpty())
				Logger.v(LOG_TAG,"UnLoad List: empty");	
		}
		int nitems=0;
			try{
				// MODE_PRIVATE replaces the file, so the whole list is written each time, count first.
				fos = ctx.openFileOutput(file, Context.MODE_PRIVATE);
				 out = new ObjectOutputStream(fos);				 
				if(msgType==sanMsgType)
				{	nitems = sanlist.size();
					Logger.v(LOG_TAG,"UnLoad List: nitems="+nitems);
					out.writeInt(nitems);
					for (int i = 0; i < nitems; i++)
						out.writeObject (sanlist.get(i));
				}
				else if(msgType==tbsMsgType)
				{
					nitems = tbslist.size();
					Logger.v(LOG_TAG,"UnLoad List: nitems="+nitems);
					out.writeInt(nitems);
					for (int i = 0; i < nitems; i++)
						out.writeObject (tbslist.get(i));
				}
				else if(msgType==cpMsgType)
				{
					nitems = cplist.size();
					Logger.v(LOG_TAG,"UnLoad List: nitems="+nitems);
					out.writeInt(nitems);
					for (int i = 0; i < nitems; i++)
						out.writeObject (cplist.get(i));		
				}				
				out.close();				
			}catch(IOException e){
				ret = -1;
				// The file stream is closed also when the failure came before or while writing.
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException ignored) {
					}
				}
			}
		
		return ret;
	}
	
	public synchronized static boolean  isSANPending(Context ctx){
		// Reads the SAN file afresh; true when at least one SAN is stored.
		load_list(ctx, sanMsgType);
		boolean ret = true;
		if ( sanlist.isEmpty())
		{ 
			ret = false;
		}					
		return ret;
		}
}
