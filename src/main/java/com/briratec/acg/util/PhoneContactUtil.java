/*
 * Reads every phone number from the contacts provider in localized sort_key order, strips the
 * China country prefix, spaces and hyphens, and returns a Contact with name and number for each
 * one that PhoneNumberOrEmail accepts. A person with several numbers yields several entries. The
 * static resolver and list are replaced on each call.
 */
package com.briratec.acg.util;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.briratec.acg.model.Contact;

import java.util.ArrayList;
import java.util.List;

public class PhoneContactUtil {
	private static ContentResolver resolver;  
    private static List<Contact> phoneContacts;  
    
    @SuppressLint("InlinedApi")
	public static List<Contact> getPhoneContacts(Context context) {  
        // 得到ContentResolver对象  
        resolver = context.getContentResolver();
        phoneContacts = new ArrayList<Contact>();
        Cursor cursor = null;
        try {  
        	// Column order matters: index 0 is read as the name and index 2 as the number below.
        	String[] PHONES_PROJECTION = new String[] {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, "sort_key", ContactsContract.CommonDataKinds.Phone.NUMBER};
        	
					        	
					            	  
					                // Sorts ascending by sort_key, compared with the device
					                // locale's collation.
					                cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONES_PROJECTION, null,null,"sort_key COLLATE LOCALIZED asc");  
            while(cursor.moveToNext()) {  
            	Contact contact= new Contact();
            	//取得电话号码（包括移动和固定）  
            	String phoneNumber = cursor.getString(2).replaceAll("^(\\+86)|^(86)| |-", ""); 
	            // The regex drops a leading +86 or 86, then all spaces and hyphens: "+86
	            // 138-0000-0000" becomes "13800000000".
	            boolean isphone = PhoneNumberOrEmail.isPhoneNumber(phoneNumber);
            	if(isphone == true){
            		System.out.println(phoneNumber);
            		//取得联系人名称  
            		String contactName = cursor.getString(0); 
            		contact.setName(contactName);
            		contact.setPhone(phoneNumber);
            		phoneContacts.add(contact);
            	}
            } 
        } catch (Exception e) {  
            // Any exception, such as a null number column or a null cursor, returns only the
            // contacts gathered so far; the finally block still closes the cursor.
            return phoneContacts;  
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return phoneContacts;  
    }  
}
