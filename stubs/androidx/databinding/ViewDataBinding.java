// Stand-in for the data binding runtime's ViewDataBinding (androidx.databinding:library, not
// served): the type the mappers return; the app registers no bound layouts, so none is made.
package androidx.databinding;

public abstract class ViewDataBinding {
}
