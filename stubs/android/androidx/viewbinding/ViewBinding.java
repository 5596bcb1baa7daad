// Stand-in for androidx.viewbinding.ViewBinding (androidx.databinding:viewbinding is not served
// here); Stripe's card widget uses only this interface.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
