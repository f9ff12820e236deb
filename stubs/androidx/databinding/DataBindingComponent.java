// Stand-in for the data binding runtime's DataBindingComponent (androidx.databinding:library,
// not served): the component handed to the binding mappers. No members are called.
package androidx.databinding;

public interface DataBindingComponent {
}
