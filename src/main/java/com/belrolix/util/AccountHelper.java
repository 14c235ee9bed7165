/*
 * Wraps the platform AccountManager for the app's single account type. The constructor looks up an
 * account of that type once, caches it and sets a login flag. The getters then read the name,
 * password and user data from that cached account, or return null when none was found. register
 * adds a new account with its password and extra data but does not touch the cached account or
 * flag, so a helper built before registering still reports no login.
 */
package com.belrolix.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.belrolix.logdisreservas.GlobalVars;

public class AccountHelper {
	
	private String TAG = "AccountHelper";
	
	private Context context = null;
	private AccountManager accountManager = null;
	private Account myAccount = null;
	private boolean userLogin = false;
	
	
	public AccountHelper (Context cont){
		this.context = cont;
		this.accountManager = AccountManager.get(this.context);
				
		//Confirmamos la existencia de la cuenta
		Account[] accounts = accountManager.getAccountsByType( GlobalVars.ACCOUNT_TYPE );
	    
		myAccount = null;
	    // When several accounts of the type exist, each pass overwrites myAccount, so the last one
	    // returned is kept. With no accounts it stays null.
	    for (Account account : accounts) {
	    	 myAccount = account;
	    }
	    
	    if(myAccount == null){
	    	if (GlobalVars.DEBUG_STATUS) Log.i(TAG, "No hay cuenta asignada");
	    	userLogin = false;
	    } else {
	    	String user = myAccount.name;
	    	String type = myAccount.type;
			String id = accountManager.getUserData(myAccount, "id");
			String output = user+" "+type+" id: "+id;
			if (GlobalVars.DEBUG_STATUS) Log.i(TAG, "Datos de usuario: "+output);
			userLogin = true;
	    }
	}
	
	public boolean isUserLogin(){
		return this.userLogin;
	}
	
	public boolean register(String username, String password, Bundle extradata) {
		if (GlobalVars.DEBUG_STATUS) Log.i(TAG, "Saving Account...");
		Account account = new Account(username, GlobalVars.ACCOUNT_TYPE);
		try{
			// A false result and a thrown exception both fall through to the final return false.
			if (this.accountManager.addAccountExplicitly(account, password, extradata)){
				return true;
			}
		} catch (Exception e) {
			if (GlobalVars.DEBUG_STATUS) Log.e(TAG, "Error: "+e.getLocalizedMessage());
		}
		return false;
	}
	
	/**
	 * Null when no account existed at construction, as getPass and getExtra.
	 */
	public String getUser(){
		return (userLogin)?myAccount.name:null;
	}
	
	public String getPass(){
		return (userLogin)?accountManager.getPassword(myAccount):null;
	}
	
	public String getExtra(String key){
		return (userLogin)?accountManager.getUserData(myAccount, key):null;
	}
	

}
