/*
 * Plain holder that pairs an int id with a string payload. The one-argument and no-argument
 * constructors leave id at 0, and no value is validated.
 */
package rus.ti.gde.utils;

public class mData {
    private int id;
    private String jsn_data;

    public mData(){ }

    public mData(int id, String jsn_data) {
        this.id = id;
        this.jsn_data = jsn_data;
    }

    public mData(String jsn_data) {
        this.jsn_data = jsn_data;
    }

    public void setId(int id){
        this.id = id;
    }
    public void setjsn_data(String text){
        this.jsn_data = text;
    }
    public int getId(){
        return this.id;
    }

    public String getjsn_data() {
        return this.jsn_data;
    }

}
