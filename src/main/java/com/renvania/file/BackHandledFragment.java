/*
 * Base for fragments that take back presses: onCreate binds the hosting activity as the handler,
 * and registerBackHandling tells that activity this fragment is selected.
 */
package com.renvania.file;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public abstract class BackHandledFragment extends Fragment
{
    protected BackHandledInterface backHandler;
    
    public void onCreate(Bundle paramBundle)
    {
        super.onCreate(paramBundle);
        if (!(getActivity() instanceof BackHandledInterface))
            throw new ClassCastException("Hosting Activity must implement BackHandledInterface");
        this.backHandler = ((BackHandledInterface)getActivity());
    }

    /**
     * Call only after onCreate has set backHandler.
     */
    public final void registerBackHandling()
    {
        this.backHandler.setSelectedFragment(this);
    }

    protected abstract boolean onBackPressed();
    
}
