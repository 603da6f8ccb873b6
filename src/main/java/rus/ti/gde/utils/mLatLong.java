/*
 * Mutable record of one location entry: id, loginid, lat, longit, dat, koment, name and ava, all
 * held as strings. Coordinates are never parsed, so any text, including an empty one, is stored
 * and returned unchanged. mLatLongParc carries the same fields in the same order.
 */
package rus.ti.gde.utils;

public class mLatLong {
    private String id;
    private String loginid;
    private String lat;
    private String longit;
    private String dat;
    private String koment;
    private String name;
    private String ava;


    /**
     * Every field stays null until it is set.
     */
    public mLatLong(){ }

    public mLatLong(String id, String loginid, String _lat, String _longit, String _dat, String _koment,String _name, String _ava) {
        this.id = id;
        this.loginid = loginid;
        this.lat = _lat;
        this.longit = _longit;
        this.dat = _dat;
        this.koment = _koment;
        this.name = _name;
        this.ava = _ava;
    }

    /**
     * Omits id, which stays null until setId is called.
     */
    public mLatLong(String loginid, String _lat, String _longit, String _dat, String _koment,String _name, String _ava) {
        this.loginid = loginid;
        this.lat = _lat;
        this.longit = _longit;
        this.dat = _dat;
        this.koment = _koment;
        this.name = _name;
        this.ava = _ava;
    }


    /**
     * These setters return void, so unlike mLatLongParc's setters their calls cannot be chained.
     */
    public void setId(String id){
        this.id = id;
    }

    public void setloginid(String text){
        this.loginid = text;
    }
    public void setlat(String text){
        this.lat = text;
    }
    public void setlongit(String text){
        this.longit = text;
    }
    public void setdat(String text){
        this.dat = text;
    }
    public void setkoment(String text){
        this.koment= text;
    }
    public void setname(String text){
        this.name= text;
    }
    public void setava(String text){
        this.ava= text;
    }


    public String getId(){
        return this.id;
    }
    public String getloginid(){
        return this.loginid;
    }
    public String getlat(){
        return this.lat;
    }
    public String getlongit(){
        return this.longit;
    }
    public String getdat(){
        return this.dat;
    }
    public String getkoment(){
        return this.koment;
    }
    public String getname(){
        return this.name;
    }
    public String getava(){
        return this.ava;
    }


}
