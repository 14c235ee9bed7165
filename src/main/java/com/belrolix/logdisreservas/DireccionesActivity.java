/*
 * Shows the user's saved addresses from the local database as a list and lets the user act on
 * them. loadAddress copies every row into itemsArray and setAdapterItems binds that list to the
 * ListView, so the click handlers can look up a row by its list position. A tap writes the address
 * into the shared preferences held by GlobalVars and opens SolicitarActivity. A long press asks
 * for confirmation, deletes the row and reloads the list. The sync menu item runs asyncSyncAddress
 * in the background, which reloads the list when the server reports success.
 */
package com.belrolix.logdisreservas;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.belrolix.services.DataBaseHelper;
import com.belrolix.services.HttpRequestHelper;
import com.belrolix.util.DialogHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class DireccionesActivity extends ActionBarActivity {

    /**
     * Log tag for every Log call in this activity, including the per-row debug dump in
     * loadAddress.
     */
    private String TAG="DIRECCIONES_ACTIVITY";
    ListView listaDirecciones;
    /**
     * One map per stored address, with the keys ID, DIRECCION, COORDENADAS and ZONA. loadAddress
     * refills it and both list listeners index it by position, so it must stay in the same order
     * as the adapter.
     */
    ArrayList<HashMap<String, String>> itemsArray = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_direcciones);
        listaDirecciones = (ListView) findViewById(R.id.lista_items);
        // The list is filled on every creation, so a recreated activity queries the database again
        // instead of relying on saved state.
        loadAddress();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.direcciones, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        boolean result = true;
        int id = item.getItemId();
        switch (id) {
            // This only starts the background sync; the list is refreshed later from
            // onPostExecute, not here.
            case  R.id.action_sync:
                item.setEnabled(false);
                new asyncSyncAddress().execute();
                item.setEnabled(true);
                break;
            default:
                // Any other item, including Home/Up, goes to the superclass, and its answer is
                // returned.
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    public void loadAddress()
    {
        // Cleared first, so a reload after a delete or a sync replaces the rows instead of
        // appending duplicates.
        itemsArray.clear();
        DataBaseHelper database = new DataBaseHelper(getApplicationContext());
        database.open();
        //Obtenemos las columnas a mostar en la lista
        String [] campos = new String[] {database.getIDName(),"DIRECCION","COORDENADAS","ZONA"};
        // No selection, grouping or ordering, so every row of the table comes back in the
        // database's default order.
        Cursor rows = database.query(DataBaseHelper.TABLE_NAME, campos, null, null, null, null, null);
        if( rows != null)
        {
            // moveToFirst returns false on an empty table, which leaves itemsArray empty so that
            // setAdapterItems shows the placeholder.
            if(rows.moveToFirst())
            {
                do{
                    HashMap<String,String> item = new HashMap<>();
                    item.put("ID", rows.getString(0));
                    item.put("DIRECCION", rows.getString(1));
                    item.put("COORDENADAS", rows.getString(2));
                    item.put("ZONA", rows.getString(3));
                    if(GlobalVars.DEBUG_STATUS)
                        Log.i(TAG, "Data: " + item.toString());
                    itemsArray.add(item);
                }while(rows.moveToNext());
            }
            rows.close();
        }
        // The cursor is already closed at this point, so the adapter binds only the copied maps in
        // itemsArray.
        setAdapterItems();
        database.close();
    }
    /**
     * Real rows are bound from itemsArray, so a list position is also an itemsArray index. The
     * placeholder lives in its own list and the listeners of earlier rows are removed, so it never
     * reaches the handlers, which index itemsArray.
     */
    public void setAdapterItems(){
        if(itemsArray.size()>0){
            // Each rowslist2 row shows ZONA in R.id.name and DIRECCION in R.id.label.
            ListAdapter listadoAdapter = new SimpleAdapter(
                    this,
                    itemsArray,
                    R.layout.rowslist2,
                    new String[]{"ZONA", "DIRECCION"},
                    new int[]{R.id.name, R.id.label});
            listaDirecciones.setAdapter(listadoAdapter);
            setActionsList();
        }else{
            ArrayList<HashMap<String, String>> itemsDefault = new ArrayList<>();
            HashMap<String,String> item = new HashMap<>();
            item.put("ZONA","Sin direcciones");
            item.put("DIRECCION","No tiene direcciones guardadas");
            itemsDefault.add(item);
            ListAdapter listadoAdapter = new SimpleAdapter(
                    this,
                    itemsDefault,
                    R.layout.rowslist2,
                    new String[]{"ZONA", "DIRECCION"},
                    new int[]{R.id.title, R.id.label});
            listaDirecciones.setAdapter(listadoAdapter);
            listaDirecciones.setOnItemClickListener(null);
            listaDirecciones.setOnItemLongClickListener(null);
        }
    }
    public void setActionsList(){
        // Enables long presses so that the long-click listener below receives them.
        listaDirecciones.setLongClickable(true);
        listaDirecciones.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps directly to itemsArray, because the adapter was built from
                // that same list.
                HashMap<String,String> itemSelect = itemsArray.get(position);
                openEliminarDialog(itemSelect);
                Log.i(TAG, "LongClick en " + itemSelect.get("ID"));
                // Consume the long click so the normal click does not fire as well
                return true;
            }
        });
        listaDirecciones.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HashMap<String,String> itemSelect = itemsArray.get(position);
                openSolicitarDialog(itemSelect);
                Log.i(TAG, "Click en " + itemSelect.get("ID"));
            }
        });
    }
    public void openSolicitarDialog(HashMap<String,String> item){
        // Rows built by loadAddress carry all three keys. A map missing any of them only logs an
        // error and opens nothing.
        if(item.containsKey("DIRECCION") && item.containsKey("COORDENADAS") && item.containsKey("ZONA")){
            String direccion = item.get("DIRECCION");
            String zona = item.get("ZONA");
            String coordenadas = item.get("COORDENADAS");
            // Wipes the previous request first, including its description, phone, id and save
            // flag, so the next screen sees only the chosen address.
            GlobalVars.getInstance().clearSolicitud(DireccionesActivity.this);
            GlobalVars.getInstance().setStringParam(DireccionesActivity.this, GlobalVars.PREF_CARRERA_COORDENADAS, coordenadas);
            GlobalVars.getInstance().setStringParam(DireccionesActivity.this, GlobalVars.PREF_CARRERA_DIRECCION, direccion);
            GlobalVars.getInstance().setStringParam(DireccionesActivity.this, GlobalVars.PREF_CARRERA_ZONA, zona);
            // The Intent carries no extras, so the address reaches the next screen only through
            // the preferences written above.
            Intent iLoad = new Intent(DireccionesActivity.this, SolicitarActivity.class);
            startActivity(iLoad);
        }else{
            Log.e(TAG,"openSolicitarDialog no recibió todos los parametros");
        }
    }
    public void openEliminarDialog(HashMap<String,String> item){
        if(item.containsKey("ID")){
            // Declared final so that the positive-button listener can capture it.
            final String id_direccion = item.get("ID");
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(android.R.drawable.ic_menu_delete);
            builder.setTitle("Eliminar Dirección");
            builder.setMessage("Realmente desea eliminar esta dirección?");
            // The back button cannot dismiss the dialog, so the user must pick Aceptar or
            // Cancelar.
            builder.setCancelable(false);
            builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogo, int id) {
                    DataBaseHelper database = new DataBaseHelper(DireccionesActivity.this);
                    database.open();
                    // Deletes the row whose id column equals the stored ID, then reloads so that
                    // the list and itemsArray stay in step.
                    database.delete(DataBaseHelper.TABLE_NAME, database.getIDName()+"="+id_direccion,null);
                    database.close();
                    loadAddress();
                }
            });
            // The handler is empty because the button click already closes the dialog, so
            // cancelling leaves the list unchanged.
            builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogo, int id) {


                }
            });
            /*Creamos el cuadro de dialogo*/
            builder.show();
        }else{
            Log.e(TAG,"openEliminarDialog no recibió todos los parametros");
        }
    }
    /**
     * Runs the address sync off the UI thread. onPreExecute shows a progress notification,
     * doInBackground stores the result code, and onPostExecute closes the notification and reacts
     * to the code on the UI thread.
     */
    public class asyncSyncAddress extends AsyncTask<String, Integer, Void> {

        /**
         * Written in doInBackground and read in onPostExecute, which AsyncTask runs in that order.
         * An unset value is 0, the same as HTTP_RESULT_ERROR_CONNECT.
         */
        private int http_result;

        @Override
        protected void onPreExecute() {
            DialogHelper.getInstance().showNotification(DireccionesActivity.this, "Sincronizando direcciones...");
        }

        @Override
        protected void onPostExecute(Void result) {

            DialogHelper.getInstance().closeNotification();
            // Only OK reloads the list. NO_FOUNT_RECORD and ERROR_DB_PROCESS get their own
            // messages, and any other code, for example 2 for a token error, is reported as a
            // connection problem.
            switch (this.http_result) {
                case GlobalVars.HTTP_RESULT_OK:
                    loadAddress();
                    break;
                case GlobalVars.HTTP_RESULT_NO_FOUNT_RECORD:
                    DialogHelper.getInstance().alertDialog(DireccionesActivity.this, "Algo no va bien", "No se encontró el usuario");
                    break;
                case GlobalVars.HTTP_RESULT_ERROR_DB_PROCESS:
                    DialogHelper.getInstance().alertDialog(DireccionesActivity.this, "Lo sentimos", "Ocurrió un error y no se pudo completar la solicitud, intentelo nuevamente.");
                    break;
                default:
                    //No se completo ninguna de las opciones hay algun problema de conexion
                    DialogHelper.getInstance().alertDialog(DireccionesActivity.this, "Sincronización fallida", "Parece que hay problemas con su conexión de internet");
                    break;
            }
        }

        @Override
        protected Void doInBackground(String... params) {

            HttpRequestHelper REQUEST = new HttpRequestHelper(DireccionesActivity.this);
            // The int returned by syncAddress is matched against the GlobalVars HTTP_RESULT
            // constants in onPostExecute. The params are unused, since execute() is called without
            // arguments.
            this.http_result = REQUEST.syncAddress();
            return null;
        }

    }
}
