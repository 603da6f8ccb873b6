/*
 * Mutable record of one person entry: a string id, name, ava, city and bDate, two flags and an int
 * idAction. Every accessor reads or writes its field directly, with no validation or parsing, so
 * bDate stays whatever string it was given.
 */
package rus.ti.gde.utils;

public class mDrugi {
    private String id;
    private String firstLastName;
    private String ava;
    private String city;
    private String bDate;
    private boolean isSem;
    private boolean isBl;
    private int idAction;


    /**
     * Leaves every string null, both flags false and idAction 0 until the setters run.
     */
    public mDrugi(){ }

    public mDrugi(String id, String firstLastName, String ava, String city, String bDate, boolean isSem, boolean isBl, int idAction) {
        this.id = id;
        this.firstLastName = firstLastName;
        this.ava = ava;
        this.city = city;
        this.bDate = bDate;
        this.isSem = isSem;
        this.isBl = isBl;
        this.idAction = idAction;

    }

    /**
     * Same as the full constructor but without id, which stays null until setId is called.
     */
    public mDrugi(String firstLastName, String ava, String city, String bDate, boolean isSem, boolean isBl, int idAction) {
        this.firstLastName = firstLastName;
        this.ava = ava;
        this.city = city;
        this.bDate = bDate;
        this.isSem = isSem;
        this.isBl = isBl;
        this.idAction = idAction;

    }

    /**
     * Setters return nothing, unlike the chaining setters of mLatLongParc.
     */
    public void setId(String id){
        this.id = id;
    }
    public void setfirstLastName(String firstLastName){
        this.firstLastName = firstLastName;
    }
    public void setava(String ava){
        this.ava = ava;
    }
    public void setcity(String city){
        this.city = city;
    }
    public void setbDate(String bDate){
        this.bDate = bDate;
    }
    public void setisSem(boolean isSem){
        this.isSem = isSem;
    }
    public void setisBl(boolean isBl){
        this.isBl = isBl;
    }
    public void setidAction(int idAction){
        this.idAction = idAction;
    }


    public String getId(){
        return this.id;
    }
    public String getfirstLastName(){
        return this.firstLastName;
    }
    public String getava(){
        return this.ava;
    }
    public String getcity(){
        return this.city;
    }
    public String getbDate(){
        return this.bDate;
    }
    public boolean getisSem(){
        return this.isSem;
    }
    public boolean getisBl(){
        return this.isBl;
    }
    public int getidAction(){
        return this.idAction;
    }

}
