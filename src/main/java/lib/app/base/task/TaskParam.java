package lib.app.base.task;

import lib.app.base.model.ProductItem;

/**
 * A ProductItem handed to an ApiAsyncTask under a name.
 */
public class TaskParam {
    private final String name;
    private final ProductItem value;

    public TaskParam(String name, ProductItem value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public ProductItem getValue() {
        return value;
    }
}
