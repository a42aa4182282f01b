package it.notesas.noteeeventi.item.tracking;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Class that represents all the data that have to be send to the server.
 * It's built in order to generate a JSON formatted correctly.
 */
public class DataTracking {
    /**
     * Private, but Gson serialises it anyway, so it still appears in the JSON sent to the server.
     */
    private ArrayList<SurrogateData> dataList;
    public String date;

    {
        dataList = new ArrayList<>();
        // Fixed when the object is built, as a 12-hour time with an AM/PM marker in the default
        // locale.
        date = new SimpleDateFormat("MM/dd/yyyy h:mm:ss a").format(new Date());
    }

    public void addData(ArrayList<SurrogateData> dataList) {
        this.dataList.addAll(dataList);
    }

    public boolean isEmpty(){
        return dataList.isEmpty();
    }

}
