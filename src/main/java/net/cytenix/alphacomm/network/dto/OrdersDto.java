/*
 * Wraps an array of orders, which the no-argument constructor leaves null.
 */
package net.cytenix.alphacomm.network.dto;

public class OrdersDto {

    private OrderDto[] mOrders;

    public OrdersDto() {
    }

    public OrdersDto(OrderDto[] orders) {
        mOrders = orders;
    }

    public OrderDto[] getOrders() {
        return mOrders;
    }

}
