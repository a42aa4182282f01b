/*
 * Orders Geopoint objects by their distance field, nearest first; GetGeopointListTask uses it for
 * sorting. Any exception is printed and the pair counts as equal.
 */
package it.notesas.noteeeventi.utility;

import it.notesas.noteeeventi.item.Geopoint;

import java.util.Comparator;

public class GeopointDistanceComparator implements Comparator<Geopoint> {

	@Override
    public int compare(Geopoint lhs, Geopoint rhs) {
        int returnVal = 0;
        try{
            if (lhs.distance > rhs.distance){
                   returnVal =  1;
           }else if(lhs.distance < rhs.distance){
                   returnVal =  -1;
           }else{
                   returnVal = 0;
           }

        }catch (Exception e) {
                e.printStackTrace();
        }
        return returnVal;
	}
}
