/*
 * Orders Geopoint objects by creation_date, oldest first. It takes Object arguments and casts them
 * outside the try block, so any input that is not a Geopoint throws ClassCastException.
 */
package it.notesas.noteeeventi.utility;

import android.util.Log;

import it.notesas.noteeeventi.item.Geopoint;

import java.util.Comparator;

public class GeopointCreationDateComparator implements Comparator<Object> {

	@Override
	public int compare(Object lhs, Object rhs) {
        int returnVal = 1;
        Geopoint local_lhs = (Geopoint) lhs;
        Geopoint local_rhs = (Geopoint) rhs;
        
        try{
	        // If either creation_date is null, the exception is caught and the initial 1 is
	        // returned, so the left item is reported as greater.
	        if (local_lhs.creation_date.getTime() >  local_rhs.creation_date.getTime()){
	        	returnVal = 1;
	        }else if(local_lhs.creation_date.getTime() <  local_rhs.creation_date.getTime()){
	        	returnVal = -1;
	        }else{
	        	returnVal = 0;
	        }
        }catch(Exception e){
        	Log.d("Eccezione", e.toString());
        }
        	
        return returnVal;
}
}
