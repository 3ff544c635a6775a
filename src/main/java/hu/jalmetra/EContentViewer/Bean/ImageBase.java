package hu.jalmetra.EContentViewer.Bean;

import hu.jalmetra.EContentViewer.db.Bean.BeanBase;

/**
 * Image gallery base class
 */
public class ImageBase extends BeanBase {
}
