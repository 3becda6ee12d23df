/*
 * Route constants, where SERVICE_PATH evaluates to /modulecalculator/service/calculatorservice.
 */
package app.calculator;

public class ServicePaths {
    /** 应用之类的地址 */
    public static final String BASE_PATH = "/modulecalculator/";
    /** 服务地址 */
    public static final String SERVICE_PATH = BASE_PATH +"service/"+"calculatorservice";
}
