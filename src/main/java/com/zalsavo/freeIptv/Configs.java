/*
 * Loads four settings into their views when the screen opens, writes them back when the save
 * button is tapped, then closes the screen. Each setting lives in its own SharedPreferences file.
 * onCreate reads exactly the files and keys that salvar writes, so a key changed in one method has
 * to change in the other. The markers for no EPG URL and no password are never shown: they appear
 * as empty fields, and an empty field is saved as the marker.
 */
package com.zalsavo.freeIptv;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zalsavo.freeIptv.utilidades.PlayerPreferences;

/**
 * Settings: writes the preferences the rest of the app reads. The EPG URL ("epgurl"/"epgurl",
 * read by RepassadorXML), the parental password ("parental-pass"/"parental-ativado", an empty
 * field stores "parental-sempass", which means no password), list or grid ("gridlist"/"gridlist",
 * true is the list) and the default player (an index of PlayerPreferences.playerPackages).
 */
public class Configs extends AppCompatActivity {
    private EditText epgUrl, senha;
    private CheckBox gridList;
    private Spinner player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configs);
        epgUrl = findViewById(R.id.cfg_epgurl);
        senha = findViewById(R.id.cfg_senha);
        gridList = findViewById(R.id.cfg_gridlist);
        player = findViewById(R.id.cfg_player);
        // The spinner items are the package strings themselves, so a spinner position is the same
        // index that getDefaultPlayer returns and setDefaultPlayer stores.
        ArrayAdapter<String> players = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, PlayerPreferences.playerPackages);
        players.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        player.setAdapter(players);

        String url = getSharedPreferences(Constants.epgUrlKey, Context.MODE_PRIVATE).getString(Constants.epgUrlKey, Constants.noEpgKey);
        // The marker is kept out of the field, so the user sees an empty box rather than the
        // marker text.
        if (!url.equals(Constants.noEpgKey)) epgUrl.setText(url);
        String pass = getSharedPreferences(Constants.parentalPassKey, Context.MODE_PRIVATE).getString(Constants.parentalEnabledKey, Constants.parentalNoPassKey);
        if (!pass.equals(Constants.parentalNoPassKey)) senha.setText(pass);
        // True is the default here and in TelaPlay, so a setting that was never saved shows the
        // list and leaves the box checked.
        gridList.setChecked(getSharedPreferences("gridlist", Context.MODE_PRIVATE).getBoolean("gridlist", true));
        player.setSelection(PlayerPreferences.getDefaultPlayer(this));

        findViewById(R.id.cfg_salvar).setOnClickListener(v -> salvar());
    }

    private void salvar() {
        // Trimming first means a field holding only spaces counts as empty and stores the marker.
        String url = epgUrl.getText().toString().trim();
        getSharedPreferences(Constants.epgUrlKey, Context.MODE_PRIVATE).edit()
                .putString(Constants.epgUrlKey, url.isEmpty() ? Constants.noEpgKey : url).apply();
        String pass = senha.getText().toString().trim();
        getSharedPreferences(Constants.parentalPassKey, Context.MODE_PRIVATE).edit()
                .putString(Constants.parentalEnabledKey, pass.isEmpty() ? Constants.parentalNoPassKey : pass).apply();
        SharedPreferences.Editor grid = getSharedPreferences("gridlist", Context.MODE_PRIVATE).edit();
        grid.putBoolean("gridlist", gridList.isChecked());
        grid.apply();
        // This stores the spinner position, which openDefaultPlayer in TelaPlay switches on: 0 and
        // 1 are in-app players, and higher values are external packages.
        PlayerPreferences.setDefaultPlayer(this, player.getSelectedItemPosition());
        Toast.makeText(this, R.string.cfg_salvas, Toast.LENGTH_SHORT).show();
        // apply() writes to disk in the background, but the new values are already in memory for
        // the next screen that reads them.
        finish();
    }
}
