/*
 * Holds three boolean flags (proB, demoB, adFreeFullB), each kept as a key name plus the text
 * "true" or "false", and moves them between memory, an encrypted database table and parsed XML
 * data. addToDB inserts the rows. updateDB rewrites rows 1 to 3, and initFromDB reads them back,
 * decrypting each value with the current password and falling back to an older key. sync raises
 * flags and the global version number from the XML data.
 */
package com.cynotro.rf.code.Data.Database;

import android.util.Log;

import com.cynotro.rf.code.Data.Help.DataCrypt;
import com.cynotro.rf.code.Data.Help.DataHelper;
import com.cynotro.rf.code.Data.XML.ApplicationXMLData;
import com.cynotro.rf.code.Util.Analytics.GAHelper;
import com.cynotro.rf.version.normal.StaticHelper;

public class ApplicationData
{
	public data_value	proB		= new data_value("proB", false);
	public data_value	demoB		= new data_value("demoB", false);
	public data_value	adFreeFullB	= new data_value("adFreeFullB", false);
	/**
	 * Fallback key for stored values; getValueD tries it when the current crypt password gives no
	 * usable result.
	 */
	private static String oldCryptString = "OLD_CRYPT_PASSWORD";
	

	
	public ApplicationData()
	{
		
	}
	
	public void init(ApplicationData dat)
	{
		// A null source keeps the existing flags and only fills null ones with false.
		if(dat!=null)
		{
			proB		= new data_value("proB", dat.proB.getValue());
			demoB		= new data_value("demoB", dat.demoB.getValue());
			adFreeFullB	= new data_value("adFreeFullB", dat.adFreeFullB.getValue());
		}
		else nullInit();
	}
	
	public void nullInit()
	{
		if(proB==null)proB			= new data_value("proB", false);
		if(demoB==null)demoB		= new data_value("demoB", false);
		if(adFreeFullB==null)adFreeFullB	= new data_value("adFreeFullB", false);
	}
	
	public void useNewCrypt()
	{
		if(proB==null)proB			= new data_value("proB", false);
		if(demoB==null)demoB		= new data_value("demoB", false);
		if(adFreeFullB==null)adFreeFullB	= new data_value("adFreeFullB", false);
	}
	
	/**
	 * Rows are inserted in the order proB, demoB, adFreeFullB, the same order initFromDB and
	 * updateDB use when they address ids 1, 2 and 3.
	 */
	void addToDB(DatabaseHelper dh)
	{
		add(dh, proB);
		add(dh, demoB);
		add(dh, adFreeFullB);
	}

	
	void add(DatabaseHelper dh, data_value dv)
	{
		// The boolean is written as encrypted "true"/"false"; a failure is reported and only that
		// row is skipped.
		try { dh.addWYCView(dv.getData(),DataCrypt.encrypt(DataHelper.getCryptPass(),BoolToStr(dv.getValue()))); }catch (Exception ex) { GAHelper.SendE(ex); }
	}
	
	public void logData()
	{
		Log.d("ApplicationData log: ",proB.getData() + " ; " + proB.getValue());
		Log.d("ApplicationData log: ",demoB.getData() + " ; " + demoB.getValue());
		Log.d("ApplicationData log: ",adFreeFullB.getData() + " ; " + adFreeFullB.getValue());
	}
		
	public void sync(ApplicationXMLData dat)
	{
		if(dat != null)
		{
			// Order matters: with both _f and _p set, the version is first set to 2 and then to 4,
			// so 4 wins. Once the version is 4, the ad-free branch is skipped.
			if(dat._f && StaticHelper.getVersion() != 4)
			{
				adFreeFullB.setValue(true);
				StaticHelper.setVersion(2);
			}
			if(dat._p || StaticHelper.getVersion() == 4)
			{
				proB.setValue(true);
				StaticHelper.setVersion(4);
			}
			// demoB becomes true only when all four named packs are acknowledged; this also turns
			// content packages on and demo projects off.
			if(dat._ack.get("pack_horror1") && dat._ack.get("pack_evil1") && dat._ack.get("pack_weapon1") && dat._ack.get("pack_halloween1"))
			{
				demoB.setValue(true);
				StaticHelper.setContentPackagesAvailable(true);
				StaticHelper.setDemoProjectsEnabled(false);
			}
		}
			else if(StaticHelper.getVersion() == 4)
			{
				proB.setValue(true);
				StaticHelper.setVersion(4);
			}
	}
		
	public void initFromDB(DatabaseHelper db)
	{
		// An exception stops the reads at that point, so the earlier flags hold the new values and
		// the later ones keep their old values.
		try{
			proB.data=				db.getWYCView(1).getData();
			proB.value=				getValueD(db.getWYCView(1).getValue());
			demoB.data=				db.getWYCView(2).getData();
			demoB.value=			getValueD(db.getWYCView(2).getValue());
			adFreeFullB.data=		db.getWYCView(3).getData();
			adFreeFullB.value=		getValueD(db.getWYCView(3).getValue());		
		}catch (Exception ex) { GAHelper.SendE(ex); }
	}
	
	public void updateDB(DatabaseHelper db)
	{
		updateE(1, db, proB);
		updateE(2, db, demoB);
		updateE(3, db, adFreeFullB);
	}
	
	public void updateValuesForNewCrypt(DatabaseHelper db)
	{
		updateE(1, db, proB);
		updateE(2, db, demoB);
		updateE(3, db, adFreeFullB);
	}
	

	
	/**
	 * If the current key decrypts to "true", that is returned. If it decrypts to any other text,
	 * the old key's result is returned unchecked. If the current key throws, the old key is tried,
	 * and if that also throws the result is "false".
	 */
	String getValueD(String value)
	{
		String val = "";
		try {
			val = DataCrypt.decrypt(DataHelper.getCryptPass(), value);
			if(val.equals("true") || val.equals("false"))
			{
				
			}
			else
			{
				val = DataCrypt.decrypt(oldCryptString, value);
			}
		}
		catch (Exception ex)
		{
			GAHelper.SendE(ex);
			try{val = DataCrypt.decrypt(oldCryptString, value);}
			catch (Exception ex2)
			{
				GAHelper.SendE(ex2);
				val = BoolToStr(false);
			}
		}

		return val;
	}
	
	void updateE(int id, DatabaseHelper dh, data_value dv)
	{
		try { dh.updateWYCView(id, dv.getData(),DataCrypt.encrypt(DataHelper.getCryptPass(),BoolToStr(dv.getValue()))); }catch (Exception ex) { GAHelper.SendE(ex); }
	}
	
	public static String BoolToStr(boolean b)
	{
		if(b) return "true";
		else return "false";
	}
	
	/**
	 * Only the exact text "true" counts as true; null or any other text gives false.
	 */
	public static boolean StrToBool(String s)
	{
		return (s != null && s.equals("true"));
	}

	public class data_value
	{
		/**
		 * value stays in text form, so initFromDB can assign decrypted text to it directly.
		 */
		String data, value;
		
		public data_value(String sdata, boolean b)
		{
			data = sdata;
			value = BoolToStr(b);
		}
		
		public String getData(){return data;}
		public boolean getValue(){return StrToBool(value);}
		public void setValue(boolean b){value = BoolToStr(b);}
	}
}
