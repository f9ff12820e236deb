/*
 * Glue between screens and the storage helpers: each method runs one database call on
 * FavoritesDatabase, ItemDatabase or ListDatabase and usually shows a toast about it. The add
 * methods first check for an existing entry. When the table is empty, they call onUpgrade to drop
 * and recreate it before inserting. Exceptions are printed and swallowed, so callers get no
 * failure signal apart from a missing toast.
 */
package com.zalsavo.freeIptv.storage;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsavo.freeIptv.R;
import com.zalsavo.freeIptv.Tela_listas;

import java.util.Timer;
import java.util.TimerTask;

public class ListActions {
    TimerTask atualiza;
    /**
     * Handler() binds to the Looper of the thread that builds this object, so ListActions must be
     * constructed on a thread that has one.
     */
    final Handler mHandler = new Handler();
    /**
     * Creating a Timer starts its own background thread for every ListActions instance.
     */
    Timer timer = new Timer();
    int in =0;
    TextView temp, nome_lista;
    Dialog dialog;
    String nom_lista;
    Tela_listas listas = new Tela_listas();

  /**
   * Adds a favourite unless one with exactly this title already exists. The duplicate check goes
   * by title, so two channels with the same title but different URLs count as the same favourite.
   */
  public void addFavorite(Context context, FavoritesDatabase favoritesDatabase, int id, String title, String urllogo, String urllista, String res , String group, String data){
        try {

            // findExactTitle returns title when a favorite has exactly that title, or "!@#$%%".
            if (favoritesDatabase.findExactTitle(title, context).equals(title)) {
                // This branch shows the already-added toast and inserts nothing.
                Toast.makeText(context, R.string.ja_add_fav, Toast.LENGTH_SHORT).show();
            } else {

                // For an empty table, onUpgrade drops and recreates it from the current onCreate
                // schema before the insert. Both branches then insert the same item.
                if (favoritesDatabase.getAll().size() == 0) {
                    favoritesDatabase.onUpgrade(favoritesDatabase.getWritableDatabase(), 1, 1);
                    favoritesDatabase.insert(new PlaylistItem( id,  title,  urllogo,  urllista,  res,  group,  data));
                    Toast.makeText(context, R.string.favo_sucess, Toast.LENGTH_SHORT).show();
                } else {
                    favoritesDatabase.insert(new PlaylistItem( id,  title,  urllogo,  urllista,  res,  group,  data));
        Toast.makeText(context, R.string.favo_sucess, Toast.LENGTH_SHORT).show();
                }
            }

        } catch (Exception e) {
            // Any failure, such as a null title rejected as a bind argument, ends here with no
            // toast shown.
            e.printStackTrace();
        }

  }

    /**
     * Deletes every favourite with exactly this title. The toast is shown even when no row
     * matched.
     */
    public void removeFavorite(Context context, FavoritesDatabase favoritesDatabase, String title){
        try {
               favoritesDatabase.deleteByTitle(title);
            Toast.makeText(context, R.string.item_del,
                    Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Passes the values straight to ListDatabase.update and then always shows the updated toast.
     */
    public void replaceListItem(Context context, ListDatabase listDatabase, int id, String title, String urllogo, String urllista, String itens , String titleReal, String data){
        try {
            listDatabase.update(id, title,  urllogo,  urllista,  itens,  titleReal,  data);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // This is outside the try, so the toast appears even when update threw.
        Toast.makeText(context, R.string.updated, Toast.LENGTH_SHORT).show();
    }

    public void removeListItem(Context context, ListDatabase listDatabase, String title){
        try {
            listDatabase.delete(title);
            Toast.makeText(context, R.string.sucesso,
                    Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stores an entry in ItemDatabase, replacing any existing one: when findTitle returns the same
     * title, the old entry is deleted first and the new one inserted. No toast is shown on any
     * path.
     */
    public void addOrUpdateEntry(Context context, ItemDatabase itemDatabase, int id, String title, String urllogo, String urllista, String res , String group, String data, String posnull){


        try {
            if (itemDatabase.findTitle(title, context).equals(title)) {
                    try {
                        itemDatabase.delete(title);
                        // Deleting may leave the table empty; in that case it is dropped and
                        // recreated before the insert, as on the path for a new title.
                        if (itemDatabase.getAll().size() == 0) {
                            itemDatabase.onUpgrade(itemDatabase.getWritableDatabase(), 1, 1);
                            itemDatabase.insert(new PlaylistEntry( id,  title,  urllogo,  urllista,  res,  group,  data,  posnull));
                        } else {
                            itemDatabase.insert(new PlaylistEntry( id,  title,  urllogo,  urllista,  res,  group,  data,  posnull));
                    }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            } else {

                if (itemDatabase.getAll().size() == 0) {
                    itemDatabase.onUpgrade(itemDatabase.getWritableDatabase(), 1, 1);
                    itemDatabase.insert(new PlaylistEntry( id,  title,  urllogo,  urllista,  res,  group,  data,  posnull));
                } else {
                    itemDatabase.insert(new PlaylistEntry( id,  title,  urllogo,  urllista,  res,  group,  data,  posnull));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeEntry(Context context, ItemDatabase itemDatabase, String title){
        try {
            itemDatabase.delete(title);
            Toast.makeText(context, R.string.item_del,
                    Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same update as replaceListItem, but it shows no toast.
     */
    public void updateListItem(Context context, ListDatabase listDatabase, int id, String title, String urllogo, String urllista, String itens , String titleReal, String data){
        try {

                listDatabase.update(id, title,  urllogo,  urllista,  itens,  titleReal,  data);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a list unless ListDatabase.find reports the same list URL. The duplicate check goes by
     * urllista, not by title.
     */
    public void addListItem(Context context, ListDatabase listDatabase, int id, String title, String urllogo, String urllista, String itens , String titleReal, String data){

        try {

            if (listDatabase.find(urllista, context).equals(urllista)) {
                Toast.makeText(context, R.string.ja_add, Toast.LENGTH_SHORT).show();
            } else {

                // For an empty table, the table is rebuilt and the list inserted. No success toast
                // is shown on this path.
                if (listDatabase.getAllLists().size() == 0) {
                    listDatabase.onUpgrade(listDatabase.getWritableDatabase(), 1, 1);
                    listDatabase.insert(new FavoriteItem( id,  title,  urllogo,  urllista,  itens,  titleReal,  data));
                } else {
                    // Repeats the first check with the same arguments before inserting.
                    if (listDatabase.find(urllista, context).equals(urllista)) {
                        Toast.makeText(context, R.string.ja_add, Toast.LENGTH_SHORT).show();
                    } else {
                        listDatabase.insert(new FavoriteItem( id,  title,  urllogo,  urllista,  itens,  titleReal,  data));
                         Toast.makeText(context, R.string.lista_adicionada, Toast.LENGTH_SHORT).show();
                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
