// Stand-in for the data-binding runtime's DataBindingComponent (android.databinding), which no registry serves.
// No instance binding adapters are used, so it has no members.
package android.databinding;

public interface DataBindingComponent {
}
