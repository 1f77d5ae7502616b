// Stand-in for the zygotekit UI library's tab activity: the toolbar activity under its other name.
package com.meituan.sankuai.cep.component.zygotekit;

public class BaseTabActivity extends BaseToolbarActivity {
}
