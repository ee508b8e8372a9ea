/*
 * Declares chainable operations on lists of pinyin index beans; each method returns an
 * IIndexBarDataHelper, so calls can be strung one after another.
 */
package com.weltenia.smarthome.indexBar.IndexBar.helper;

import com.weltenia.smarthome.indexBar.IndexBar.bean.BaseIndexPinyinBean;

import java.util.List;

public interface IIndexBarDataHelper {

    IIndexBarDataHelper convert(List<? extends BaseIndexPinyinBean> data);

    IIndexBarDataHelper fillInexTag(List<? extends BaseIndexPinyinBean> data);


    IIndexBarDataHelper getSortedIndexDatas(List<? extends BaseIndexPinyinBean> pinyinList, List<String> tagList);


    IIndexBarDataHelper sortSourceDatas(List<? extends BaseIndexPinyinBean> data);

}
