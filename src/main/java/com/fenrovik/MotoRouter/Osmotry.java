/*
 * Holds one record as strings, exactly as passed to the constructor, and never changes them
 * afterward. Most getters return a field unchanged. getNik builds an HTML fragment for the nick,
 * and getDistance shortens larger distances. toString joins time, nick and action type with
 * spaces.
 */
package com.fenrovik.MotoRouter;

import android.content.SharedPreferences;

public class Osmotry {
    @Override
	public String toString() {
		return (Time+" "+Nik+" "+ActionType);
	}

	private String AcFl_ID;
	public String getAcFl_ID() {
		return AcFl_ID;
	}

	public String getTime() {
		return Time;
	}
	
	private String Time;
	private String Nik;
	public String getNikStrong() {
		return Nik;
	}
	public String getNik(SharedPreferences prefs) {
		// Compares against the stored userNik, ignoring case: the current user's nick is red,
		// other nicks dark red, and both are bold. A MemberStatusID of "-1" appends a bold red
		// suffix. A null Nik or MemberStatusID throws NullPointerException.
		String N="<b>"+Nik+"</b>";
		if (Nik.equalsIgnoreCase(prefs.getString("userNik", "")))
			N="<font color='#FF0000'>"+N+"</font>";
		else N="<font color='#800000'>"+N+"</font>";
		if (MemberStatusID.equalsIgnoreCase("-1")) N+=" <b><font color='#FF0000'>(БАН)</font></b>";
		return (N);
	}

	public String getPhone() {
		return Phone;
	}

	public String getActionStatusID() {
		return ActionStatusID;
	}

	public String getActionType() {
		return ActionType;
	}

	public String getActionType1() {
		return ActionType1;
	}

	public String getActionType2() {
		return ActionType2;
	}
	
	public String getActionType3() {
		return ActionType3;
	}

	public String getMemo() {
		return Memo;
	}

	public String getLat() {
		return Lat;
	}

	public String getLng() {
		return Lng;
	}

	public String getDistance() {
		String D;
		// Values under 10 are kept whole; larger ones lose their last two characters. For example,
		// "4.25" stays "4.25", "12.5" becomes "12" and "123.45" becomes "123.". Unparsable text is
		// returned unchanged, and so is a null, which makes parseDouble throw.
		try {
			if (Double.parseDouble(Distance)<10) D=Distance;
			else D=Distance.substring(0,Distance.length()-2);
		} catch (Exception e) {
			D=Distance;
		}
		return D;
	}

	public String getPriehali() {
		return Priehali;
	}

	public String getEdut() {
		return Edut;
	}

	public String getDateFin() {
		return DateFin;
	}

	public String getEdutYa() {
		return EdutYa;
	}

	public String getPriehalYa() {
		return PriehalYa;
	}

	public String getMemberStatusID() {
		return MemberStatusID;
	}

	public String getsAddr() {
		return sAddr;
	}

	public String getMesage() {
		return Mesage;
	}
    private String Phone;
    private String ActionStatusID;
    private String ActionType;
    private String ActionType1;
	private String ActionType2;
	private String ActionType3;
    private String Memo;
    private String Lat;
    private String Lng;
    private String Distance;
    private String Priehali;
	private String Edut;
	private String DateFin;
	private String EdutYa;
	private String PriehalYa;
	private String MemberStatusID;
	private String sAddr;
	private String Mesage;
	
    /**
     * Arguments must follow the field order exactly: every parameter is a String, so a swapped
     * pair still compiles.
     */
    public Osmotry(String _AcFl_ID,
			String _Time,
			String _Nik,
			String _Phone,
			String _ActionStatusID,
    		String _ActionType,
			String _ActionType1,
			String _ActionType2,
			String _ActionType3,
			String _Memo,
			String _Lat,
			String _Lng,
			String _Distance,
			String _Priehali,
			String _Edut,
			String _DateFin,
			String _EdutYa,
			String _PriehalYa,
			String _MemberStatusID,
			String _sAddr,
			String _Mesage)
	    	{
		this.AcFl_ID = _AcFl_ID;
		this.Time = _Time;
		this.Nik = _Nik;
		this.Phone = _Phone;
		this.ActionStatusID = _ActionStatusID;
		this.ActionType = _ActionType;
		this.ActionType1 = _ActionType1;
		this.ActionType2 = _ActionType2;
		this.ActionType3 = _ActionType3;
		this.Memo = _Memo;
		this.Lat = _Lat;
		this.Lng = _Lng;
		this.Distance = _Distance;
		this.Priehali = _Priehali;
		this.Edut = _Edut;
		this.DateFin = _DateFin;
		this.EdutYa = _EdutYa;
		this.PriehalYa = _PriehalYa;
		this.MemberStatusID = _MemberStatusID;
		this.sAddr = _sAddr;
		this.Mesage = _Mesage;

    }
}
