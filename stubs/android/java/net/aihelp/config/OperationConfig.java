/*
 * Stand-in for the AIHelp SDK's operation screen config (see AIHelpSupport), made by its Builder.
 */
package net.aihelp.config;

public class OperationConfig {
    public final int selectIndex;

    private OperationConfig(int selectIndex) {
        this.selectIndex = selectIndex;
    }

    public static class Builder {
        private int selectIndex;

        public Builder setSelectIndex(int selectIndex) {
            this.selectIndex = selectIndex;
            return this;
        }

        public OperationConfig build() {
            return new OperationConfig(selectIndex);
        }
    }
}
