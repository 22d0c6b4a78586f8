// Stand-in for AnyPermission (per.goweii.anypermission, not served here): the answer to a permission request.
package per.goweii.anypermission;

public interface RequestListener {

    void onSuccess();

    void onFailed();
}
