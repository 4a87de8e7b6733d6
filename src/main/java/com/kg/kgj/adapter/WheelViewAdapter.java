/*
 * Defines what a wheel view needs from its data: an item count, views for indexed and empty items,
 * and registration of data-change observers.
 */
package com.kg.kgj.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter
{
    
    int getItemsCount();
    
    
    View getItem(int index, View convertView, ViewGroup parent);

    View getEmptyItem(View convertView, ViewGroup parent);

  
    void registerDataSetObserver(DataSetObserver observer);

   
    void unregisterDataSetObserver(DataSetObserver observer);
}
