package com.torvotor.valley365.adapters

import androidx.appcompat.app.AppCompatActivity

import com.torvotor.valley365.fragments.MainConfigFragmentNew

/**
 * Configuration list for serial units (SerialUnit and its subclasses). MainConfigFragmentNew builds
 * the rows for either kind of unit, so the rows, view types and edit reporting are those of
 * MainConfigAdapterNew; this class marks the serial variant that the fragment creates when the
 * current unit is a SerialUnit.
 */
class SerialMainConfigAdapterNew(thisActivity: AppCompatActivity, requireActivity: MainConfigFragmentNew) :
    MainConfigAdapterNew(thisActivity, requireActivity)
