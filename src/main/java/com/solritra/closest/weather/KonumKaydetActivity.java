/*
 * Empty activity screen with only AppCompatActivity's default behavior.
 */
package com.solritra.closest.weather;

import androidx.appcompat.app.AppCompatActivity;

public class KonumKaydetActivity extends AppCompatActivity {

}
