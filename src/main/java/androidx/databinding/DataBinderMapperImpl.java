package androidx.databinding;

/**
 * The mapper that DataBindingUtil loads by this name: the app's layouts (net.renraren.wagnetmobile's
 * mapper, which brings the library mappers it depends on).
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new net.renraren.wagnetmobile.DataBinderMapperImpl());
  }
}
