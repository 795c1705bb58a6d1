/*
 * Shared integer constants for a client protocol: call ids numbered 1 to 19, then 23, plus a
 * negative value for a socket disconnect.
 */
package com.prisaren.xinrunclient;

/**
 * 物流通客户端相关类
 */

public interface Client {

	 public final static int CLIENT_CALLID_LOGIN=1;	
	 public final static int CLIENT_CALLID_RECVINFO=2;
	 public final static int CLIENT_CALLID_CITYCHANGE=3;
	 public final static int CLIENT_CALLID_GETHISTORYMSG=4;
	 public final static int CLIENT_CALLID_GETSEARCHMSG=5;
	 public final static int CLIENT_CALLID_SEARCHCHANGE=6;
	 public final static int CLIENT_CALLID_SENDMSG=7;
	 public final static int CLIENT_CALLID_RESENDMSG=8;
	 public final static int CLIENT_CALLID_GETUSERINFO=9;
	 public final static int CLIENT_CALLID_REALINFO=10;
	 public final static int CLIENT_CALLID_SEARCHINFO=11;
	 public final static int CLIENT_CALLID_REALSEARCH=12;
	 public final static int CLIENT_CALLID_GETPHONE=13;
	 public final static int CLIENT_CALLID_OFFLINE=14;
	 public final static int CLIENT_CALLID_TICKOFFLINE=15;
	 public final static int CLIENT_CALLID_NOTIFY=16;
	 public final static int CLIENT_CALLID_REDIRECT=17;
	 public final static int CLIENT_CALLID_REDIRECT_LOGIN=18;
	 public final static int CLIENT_CALLID_ISCONNECTED=19;
	 /**
	  * The numbering jumps from 19 to 23 here, so no constant in this interface uses 20 to 22.
	  */
	 public final static int CLIENT_CALLID_SUPERSEARCH=23;
     /**
      * This is negative, so it cannot collide with any call id above.
      */
     public final static int CLIENT_SOCKET_DISCONNECT = -1;
}
