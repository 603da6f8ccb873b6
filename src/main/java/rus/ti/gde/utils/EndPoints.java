package rus.ti.gde.utils;

/**
 * DBHandler creates its tables under TABLE_mdata and TABLE_temp. Renaming either breaks existing
 * installs, because onCreate runs only when the database file is first made. Every URL is built on
 * str_dom.
 */
public class EndPoints {
//
// основной путь к файлам на сервере (системное свойство gde.str_dom, иначе адрес по умолчанию)
//
    public static final String str_dom = System.getProperty("gde.str_dom", "https://app.example//");
//
// имя таблицы mdata
//
    public static final String TABLE_mdata = "tabmylatlong";
//
// имя таблицы temp-входящие запросы
//
    public static final String TABLE_temp  = "tabzapr";
//
// имя таблицы семьи
//
    public static final String TABLE_semya = "tabmysemya";
//
// скрипт отправки координат
//
    public static final String url_coor_send = str_dom+"gdety//coor_send.php";
//
// скрипт получения текущих координат
//
    public static final String URL_getCurLoc = str_dom+"gdety//getCurLoc.php";
//
// удаление записей
//
    public static final String URL_deleteData = str_dom+"gdety//deleteData.php";
//
// Удаление из ЧС
//
      public static final String URL_delet_BL = str_dom+"gdety//delet_BL.php";
//
// получить список ЧС
//
     public static final String URL_get_belist = str_dom+"gdety//get_belist.php";
//
// отправить запрос о добавлении в ЧС
//
     public static final String URL_send_BL = str_dom+"gdety//send_BL.php";
//
// проверяем есть ли в ЧС
//
     public static final String URL_checkIsBL = str_dom+"gdety//checkIsBL.php";
//
// регистрация устройства
//
    public static final String URL_REGISTER_DEVICE = str_dom+"gdety//RegisterDevice.php";
}
