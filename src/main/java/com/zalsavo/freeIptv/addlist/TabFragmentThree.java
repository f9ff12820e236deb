/*
 * Shows the stored favourites in a list with a search box. It rebuilds the adapter from
 * FavoritesDatabase on every resume and after each removal. Whenever it rebuilds, it applies the
 * current search text again, so the filter survives reloads. The adapter calls back onItemRemoved
 * after it deletes rows.
 */
package com.zalsavo.freeIptv.addlist;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.zalsavo.freeIptv.R;
import com.zalsavo.freeIptv.channellist.RecentsAdapter;
import com.zalsavo.freeIptv.storage.FavoritesDatabase;
import com.zalsavo.freeIptv.storage.PlaylistItem;

import java.util.List;

/**
 * Favourites tab of the launcher: the rows of FavoritesDatabase through RecentsAdapter, with a
 * search field that calls the adapter's filter.
 */
public class TabFragmentThree extends Fragment {
    private ListView listaFavoritos;
    private EditText busca;
    private RecentsAdapter adapter;
    private List<PlaylistItem> favoritos;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_three, container, false);
        listaFavoritos = view.findViewById(R.id.lv_favoritos);
        busca = view.findViewById(R.id.edt_busca_fav);
        busca.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The adapter is null until the first onResume. Text typed before then is applied
                // when carregarFavoritos runs.
                if (adapter != null) adapter.filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return view;
    }

    /**
     * Favourites are added from the channel screens, so the list is read again each time the tab
     * comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        carregarFavoritos();
    }

    /**
     * RecentsAdapter has just deleted every favourite with the row's title from the database.
     * Its search copy is taken when it is built, so the list is rebuilt from the database rather
     * than by dropping only this position.
     */
    public void onItemRemoved(int position) {
        carregarFavoritos();
    }

    private void carregarFavoritos() {
        // Every load creates a new database helper and a new adapter, and the new adapter replaces
        // the old one together with its search copy.
        favoritos = new FavoritesDatabase(requireActivity()).getAll();
        adapter = new RecentsAdapter(requireActivity(), favoritos, this);
        listaFavoritos.setAdapter(adapter);
        String texto = busca.getText().toString();
        // The current search text is applied again, so a reload after resume or removal keeps the
        // list filtered.
        if (!texto.isEmpty()) adapter.filter(texto);
    }
}
