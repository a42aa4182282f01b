/*
 * Contract for objects that write their own JSON text through toJSONString.
 */
package it.notesas.noteeeventi.json_lib;

public interface JSONString {
    public String toJSONString();
}
