/*
 * Wraps a result two levels deep. XjgTransferResult holds one ResultBean, which holds a resultTip
 * string and a list of ProcessItemBean steps. Each step has status, content and desc strings. No
 * field has an initial value, so result, processItem and every string stay null until set. A
 * caller walking result.processItem must check both for null. Each level's toString embeds the
 * toString of the objects it holds.
 */
package com.ralriren.investment.android.entity;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

import java.util.List;

public class XjgTransferResult {

    private ResultBean result;

    public XjgTransferResult() {
        // When PatchVerifier.PREVENT_VERIFY is set, this references Hack.class. Any Throwable is
        // caught and ignored.
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "XjgTransferResult{" +
                "result=" + result +
                '}';
    }

    /**
     * Middle level, holding the result tip text and the ordered list of process steps.
     */
    public static class ResultBean {

        private String resultTip;
        /**
         * Null until setProcessItem is called. The list is kept as given, so the steps stay in the
         * order the caller supplied.
         */
        private List<ProcessItemBean> processItem;

        public ResultBean() {
            if (PatchVerifier.PREVENT_VERIFY) {
                try {
                    System.out.println(Hack.class);
                } catch (Throwable e) {}
            }
        }

        public String getResultTip() {
            return resultTip;
        }

        public void setResultTip(String resultTip) {
            this.resultTip = resultTip;
        }

        public List<ProcessItemBean> getProcessItem() {
            return processItem;
        }

        public void setProcessItem(List<ProcessItemBean> processItem) {
            this.processItem = processItem;
        }

        @Override
        public String toString() {
            return "ResultBean{" +
                    "resultTip='" + resultTip + '\'' +
                    ", processItem=" + processItem +
                    '}';
        }

        /**
         * One step of the process. All three values are strings, and status is not limited to any
         * fixed set here.
         */
        public static class ProcessItemBean {

            private String status;
            private String content;
            private String desc;

            public ProcessItemBean() {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {}
                }
            }

            public String getStatus() {
                return status;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public String getDesc() {
                return desc;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            @Override
            public String toString() {
                // Prints content, then desc, then status, which is not the order the fields are
                // declared in.
                return "ProcessItemBean{" +
                        "content='" + content + '\'' +
                        ", desc='" + desc + '\'' +
                        ", status='" + status + '\'' +
                        '}';
            }
        }
    }
}
