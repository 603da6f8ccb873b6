/*
 * Parcelable copy of the mLatLong fields, so that a location entry can travel inside an Intent or
 * Bundle and be rebuilt on the other side. writeToParcel writes the eight strings in a fixed
 * order, and the private Parcel constructor, reached through CREATOR, reads them back in that same
 * order. The setters return this, so a value can be built in one chained expression.
 */
package rus.ti.gde.utils;

import android.os.Parcel;
import android.os.Parcelable;

public final class mLatLongParc implements Parcelable  {


        private String id;
        private String loginid;
        private String lat;
        private String longit;
        private String dat;
        private String koment;
        private String name;
        private String ava;


        public  mLatLongParc(){ }

        public  mLatLongParc(String id, String loginid, String _lat, String _longit, String _dat, String _koment,String _name, String _ava) {
            this.id = id;
            this.loginid = loginid;
            this.lat = _lat;
            this.longit = _longit;
            this.dat = _dat;
            this.koment = _koment;
            this.name = _name;
            this.ava = _ava;
        }

        // распаковываем объект из Parcel
        private mLatLongParc(Parcel p) {

        // The reads must mirror writeToParcel exactly: adding, removing or moving a field on one
        // side shifts every later value. For example, swapping lat and longit in only one list
        // swaps the coordinates. A string written as null reads back as null.
        this.id = p.readString() ;
        this.loginid = p.readString() ;
        this.lat = p.readString() ;
        this.longit = p.readString() ;
        this.dat = p.readString() ;
        this.koment = p.readString() ;
        this.name = p.readString() ;
        this.ava = p.readString() ;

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



        /**
         * Returns this so that calls chain, for example new mLatLongParc().setlat(a).setlongit(b).
         */
        public  mLatLongParc setId(String id){
            this.id = id;
            return this;
        }

        public  mLatLongParc setloginid(String text){
            this.loginid = text;
            return this;
        }
        public  mLatLongParc setlat(String text){
            this.lat = text;
            return this;
        }
        public  mLatLongParc setlongit(String text){
            this.longit = text;
            return this;
        }
        public  mLatLongParc setdat(String text){
            this.dat = text;
            return this;
        }
        public  mLatLongParc setkoment(String text){
            this.koment= text;
            return this;
        }
        public  mLatLongParc setname(String text){
            this.name= text;
            return this;
        }
        public  mLatLongParc setava(String text){
            this.ava= text;
            return this;
        }



    // создаем объект для создания объекта
    public static final Parcelable.Creator<mLatLongParc> CREATOR = new Parcelable.Creator<mLatLongParc>() {

        // распаковываем объект из Parcel
        @Override
        public mLatLongParc createFromParcel(Parcel in) {
            // Android finds this public static CREATOR field by name when unparcelling, so
            // renaming it or making it non-static stops the object from being read back.
            return new mLatLongParc(in);
        }

        @Override
        public mLatLongParc[] newArray(int size) {
            // Only allocates the array; every slot is null until the caller fills it.
            return new mLatLongParc[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because the object holds only strings and no file descriptors.
        return 0;
    }

    // сохраняем данные в Parcel
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // порядок записи в Parcel важен
        out.writeString(id);
        out.writeString(loginid);
        out.writeString(lat);
        out.writeString(longit);
        out.writeString(dat);
        out.writeString(koment);
        out.writeString(name);
        out.writeString(ava);

    }
}
