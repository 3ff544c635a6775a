package hu.jalmetra.EContentViewer.Bean.Game;

import hu.jalmetra.EContentViewer.db.Bean.BeanBase;

/**
 * Base class of Task Item
 */
public class TaskItem extends BeanBase {
}
