package ctrip.business;

/**
 * Stand-in for the platform's request entity: one request bean to send.
 */
public class BusinessRequestEntity {
    private Object requestBean;

    public static BusinessRequestEntity getInstance() {
        return new BusinessRequestEntity();
    }

    public Object getRequestBean() {
        return requestBean;
    }

    public void setRequestBean(Object requestBean) {
        this.requestBean = requestBean;
    }
}
