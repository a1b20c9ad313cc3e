package androidx.databinding;

/**
 * The mapper that DataBindingUtil loads by this name at run time: it hands the layouts on to the
 * app's checked-in com.vallenex.android.itvfusion.DataBinderMapperImpl (which adds the base
 * adapters' mapper).
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        // This is the only mapper added, so a layout it does not know has no binding.
        addMapper(new com.vallenex.android.itvfusion.DataBinderMapperImpl());
    }
}
